/*
 * A dedicated Looper thread that runs posted tasks in order, each inside a trace section named by
 * the poster.
 */
package render

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Trace

// Runs posted tasks on its own Looper thread; buildOverlays is its overlay-building step.
class RenderLoop(@JvmField val buildOverlays: Runnable) {
    /**
     * The thread starts at construction, so the looper exists before the first post.
     */
    private val thread = HandlerThread("RenderLoop").apply { start() }

    val looper: Looper = thread.looper

    private val handler = Handler(looper)

    fun post(name: String, task: Runnable) {
        handler.post {
            // try/finally keeps every begun section ended even when a task throws.
            Trace.beginSection(name)
            try {
                task.run()
            } finally {
                Trace.endSection()
            }
        }
    }
}

interface RenderTask : Runnable
