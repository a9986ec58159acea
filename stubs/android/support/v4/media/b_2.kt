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

        override fun addListener(listener: EventListener) { listeners.add(listener) }
        override fun removeListener(listener: EventListener) { listeners.remove(listener) }
        override fun registerCallback(callback: PlaybackListener) { playbackListeners.add(callback) }
        override fun dispatchCallback(code: Int, event: RemoteEvent) = listeners.forEach { it.onEvent(code, event) }
        override fun onRemoteCallback(code: Int, event: RemoteEvent) = playbackListeners.forEach { it.onRemoteCallback(code, event) }
        @Synchronized
        override fun getFeatureSession(id: Int) = sessions.getOrPut(id) { FeatureSession(id) }
    }

    fun i(): ForwardingCallbacks = callbacks
}
