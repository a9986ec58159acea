/*
 * Tracks the screens launched for a result and the actions waiting to run. The deque orders
 * launches oldest first, so a result belongs to its last entry. The store finds a screen by its
 * who string, and execPendingActions drains the pending list.
 */
package fragments

import activityresult.ResultOwner
import android.content.Intent
import java.util.ArrayDeque

class ScreenManager : ResultOwner {
    // Launches waiting for a result, the most recent last.
    @JvmField
    val launchedScreens = ArrayDeque<LaunchedScreen>()

    @JvmField
    val screenStore = ScreenStore()

    @JvmField
    val pendingActions = ArrayList<Runnable>()

    // Runs the queued actions in order; each runs once.
    fun execPendingActions() {
        // Taking a copy and clearing first means that actions queued while these run wait for the
        // next call instead of running in this one.
        val actions = pendingActions.toList()
        pendingActions.clear()
        actions.forEach { it.run() }
    }
}

class LaunchedScreen(@JvmField val who: String, @JvmField val requestCode: Int)

class ScreenStore {
    @JvmField
    val screens = HashMap<String, Screen>()

    fun findByWho(who: String) = screens[who]
}

// A screen of the app; the app overrides onActivityResult to take its results.
open class Screen(@JvmField val who: String) {
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

class ScreenHostCallbacks(@JvmField val manager: ScreenManager)
