/*
 * A Runnable that runs the wrapped RenderLoop's overlay-building step on the calling thread.
 */
package tasks

import app.delegate.TaggedDelegate
import render.RenderLoop

// Tag 12: the render loop's overlay-building step.
class TaskAction(private val outer: TaggedDelegate, private val tag: Int) : Runnable {
    override fun run() {
        (outer.delegate as RenderLoop).buildOverlays.run()
    }
}
