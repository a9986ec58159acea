/*
 * Analytics plumbing: a service pairs an optional runtime with a one-thread worker. The runtime
 * keeps the events handed to it, in order, and an error log channel.
 */
package measurement

import android.util.Log
import runnables.DeferredEvent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class MeasurementService(@JvmField val runtime: MeasurementRuntime?) {
    @JvmField
    val worker = Worker()
}

// Runs its tasks one after another on its own thread.
class Worker {
    /**
     * With one thread, a task posted after others runs only once they finish, so posting a task
     * and waiting for it shows that earlier work is done.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun runOnWorker(task: Runnable) = executor.execute(task)
}

class MeasurementRuntime {
    @JvmField
    val logger = MeasurementLogger()

    // The events handed to the runtime, in order.
    @JvmField
    val events = CopyOnWriteArrayList<DeferredEvent>()

    companion object {
        @JvmStatic
        fun checkInitialized(component: Any?) {
            // A null component always fails here with "Component not created".
            if (component == null) throw IllegalStateException("Component not created")
        }
    }
}

class MeasurementLogger {
    @JvmField
    val error = LogChannel(Log.ERROR)
}

class LogChannel(private val priority: Int) {
    fun log(message: String, arg: Any?) {
        // Writes under tag "FA" as "message, arg", for example "AppId not known when logging
        // event, auto".
        Log.println(priority, "FA", "$message, $arg")
    }
}
