/*
 * Writes ads info and warning messages to the Android log under one tag.
 */
package adssupport

import android.util.Log

object AdsLog {
    private const val TAG = "Ads"

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun warn(message: String, throwable: Throwable?) {
        Log.w(TAG, message, throwable)
    }
}
