/*
 * Receives playback callbacks with an integer code and an event.
 */
package playback

import bridge.RemoteEvent

interface PlaybackListener {
    fun onRemoteCallback(code: Int, event: RemoteEvent)
}
