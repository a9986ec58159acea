package adsruntime

import java.util.concurrent.CopyOnWriteArrayList

class LatencyTracker(@JvmField val reporter: LatencyReporter)

// Keeps each (code, elapsed milliseconds, detail).
class LatencyReporter {
    val entries = CopyOnWriteArrayList<Triple<Int, Long, String?>>()

    fun zzd(code: Int, elapsedMillis: Long) = zze(code, elapsedMillis, null)

    fun zze(code: Int, elapsedMillis: Long, detail: String?) {
        entries.add(Triple(code, elapsedMillis, detail))
    }
}
