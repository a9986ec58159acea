/*
 * Receives an event together with its integer code.
 */
package listeners

import bridge.RemoteEvent

interface EventListener {
    fun onEvent(code: Int, event: RemoteEvent)
}
