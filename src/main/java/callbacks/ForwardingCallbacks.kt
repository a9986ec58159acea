/*
 * A callback hub. Added listeners get dispatchCallback events and registered playback callbacks
 * get onRemoteCallback events. A listener stops receiving once it is removed, and repeated
 * getFeatureSession calls with one id return the same session.
 */
package callbacks

import bridge.RemoteEvent
import listeners.EventListener
import playback.PlaybackListener
import session.FeatureSession

interface ForwardingCallbacks {
    fun addListener(listener: EventListener)

    fun removeListener(listener: EventListener)

    fun registerCallback(callback: PlaybackListener)

    // Goes to the added listeners.
    fun dispatchCallback(code: Int, event: RemoteEvent)

    // Goes to the registered playback callbacks.
    fun onRemoteCallback(code: Int, event: RemoteEvent)

    // One session per id.
    fun getFeatureSession(id: Int): FeatureSession
}
