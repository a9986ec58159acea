package callbacks

import bridge.RemoteEvent
import listeners.EventListener
import playback.PlaybackListener
import session.FeatureSession

interface ForwardingCallbacks {
    fun addListener(i: EventListener)

    fun removeListener(i: EventListener)

    fun registerCallback(b0: PlaybackListener)

    // Goes to the added listeners.
    fun dispatchCallback(i: Int, x: RemoteEvent)

    // Goes to the registered playback callbacks.
    fun onRemoteCallback(i: Int, x: RemoteEvent)

    // One session per id.
    fun getFeatureSession(i: Int): FeatureSession
}
