/*
 * View states ranked by priority: the initial and idle states rank 0, and the terminal state ranks
 * above all others.
 */
package viewstate

abstract class ViewState(@JvmField val priority: Int)

class InitialState private constructor() : ViewState(0) {
    companion object {
        @JvmField
        val INSTANCE = InitialState()
    }
}

class IdleState : ViewState(0)

class ActiveState(priority: Int) : ViewState(priority)

// Outranks every active state.
class TerminalState : ViewState(Int.MAX_VALUE)
