/*
 * Holds overlay session state that several threads may write, and passes each named event with its
 * parameters to the listener.
 */
package overlays

import android.os.Bundle

// The ad overlay's session state; events go to the listener given to the bridge.
class OverlayEventBridge(private val listener: (String, Map<String, Any>) -> Unit) {
    @Volatile
    var sessionToken: String? = null

    @Volatile
    var extras: Bundle? = null

    @Volatile
    var active = false

    fun dispatchEvent(name: String, params: Map<String, Any>) = listener(name, params)
}
