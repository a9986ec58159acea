/*
 * LatencyTracker only carries its LatencyReporter, which appends each code, elapsed time and
 * optional detail in call order.
 */
package adsruntime

import java.util.concurrent.CopyOnWriteArrayList

class LatencyTracker(@JvmField val reporter: LatencyReporter)

// Keeps each (code, elapsed milliseconds, detail).
class LatencyReporter {
    val entries = CopyOnWriteArrayList<Triple<Int, Long, String?>>()

    /**
     * The two-argument form records a null detail.
     */
    fun report(code: Int, elapsedMillis: Long) = report(code, elapsedMillis, null)

    fun report(code: Int, elapsedMillis: Long, detail: String?) {
        entries.add(Triple(code, elapsedMillis, detail))
    }
}
