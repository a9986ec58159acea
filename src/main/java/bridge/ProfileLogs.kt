/*
 * Sends profile installer diagnostics to logcat under one tag. A compressed profile logs a fixed
 * line, and a receiver result logs "RESULT <code>: <result>", for example "RESULT 12: null".
 */
package bridge

import android.util.Log
import profiling.DiagnosticsListener

object ProfileLogs {
    private const val TAG = "ProfileInstaller"

    // Logs each diagnostic under the profile installer's tag.
    @JvmField
    val diagnostics: DiagnosticsListener = object : DiagnosticsListener {
        override fun logProfileCompressed() {
            Log.d(TAG, "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }

        override fun setReceiverResult(resultCode: Int, result: Any?) {
            Log.d(TAG, "RESULT $resultCode: $result")
        }
    }
}
