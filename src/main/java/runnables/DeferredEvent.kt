/*
 * A Runnable that, on whichever thread runs it, appends itself to the event list of the wrapped
 * MeasurementService's runtime.
 */
package runnables

import android.os.Bundle
import app.delegate.TaggedDelegate
import measurement.MeasurementService

// An analytics event on its way to the service's runtime.
class DeferredEvent(private val outer: TaggedDelegate, @JvmField val appId: String?, @JvmField val origin: String?, @JvmField val params: Bundle?, private val tag: Int) : Runnable {
    /**
     * When the service has no runtime, the event is dropped without error.
     */
    override fun run() {
        (outer.delegate as MeasurementService).runtime?.events?.add(this)
    }
}
