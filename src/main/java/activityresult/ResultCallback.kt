/*
 * Types for handing an activity's result code and intent back to the object that launched it.
 */
package activityresult

import android.content.Intent

interface ResultCallback {
    fun onActivityResultDelivered(result: Any?)
}

class ResultData(@JvmField val resultCode: Int, @JvmField val data: Intent?)

// Marks the object that launched screens for a result and receives them back.
interface ResultOwner
