/*
 * Receives profile installation diagnostics and broadcast result codes.
 */
package profiling

interface DiagnosticsListener {
    fun logProfileCompressed()

    fun setReceiverResult(resultCode: Int, result: Any?)
}
