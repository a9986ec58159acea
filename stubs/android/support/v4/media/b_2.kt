// Stand-in for the media library's compat object whose i() gives the callbacks it forwards to.
package android.support.v4.media

import bridge.RemoteEvent
import callbacks.ForwardingCallbacks
import listeners.EventListener
import playback.PlaybackListener
import session.FeatureSession
import java.util.concurrent.CopyOnWriteArrayList

class b_2 {
    private val callbacks = object : ForwardingCallbacks {
        val listeners = CopyOnWriteArrayList<EventListener>()
        val playbackListeners = CopyOnWriteArrayList<PlaybackListener>()
        val sessions = HashMap<Int, FeatureSession>()

        override fun addListener(i: EventListener) { listeners.add(i) }
        override fun removeListener(i: EventListener) { listeners.remove(i) }
        override fun registerCallback(b0: PlaybackListener) { playbackListeners.add(b0) }
        override fun dispatchCallback(i: Int, x: RemoteEvent) = listeners.forEach { it.onEvent(i, x) }
        override fun onRemoteCallback(i: Int, x: RemoteEvent) = playbackListeners.forEach { it.onRemoteCallback(i, x) }
        @Synchronized
        override fun getFeatureSession(i: Int) = sessions.getOrPut(i) { FeatureSession(i) }
    }

    fun i(): ForwardingCallbacks = callbacks
}
