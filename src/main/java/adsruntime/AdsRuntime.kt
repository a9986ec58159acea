/*
 * One process-wide AdsRuntime whose ErrorReporter keeps each reported throwable with its site
 * string, oldest first.
 */
package adsruntime

import java.util.concurrent.CopyOnWriteArrayList

class AdsRuntime private constructor() {
    @JvmField
    val errorReporter = ErrorReporter()

    companion object {
        @JvmField
        val instance = AdsRuntime()
    }
}

// Keeps each reported error with the place it came from.
class ErrorReporter {
    /**
     * A copy-on-write list lets readers iterate while other threads keep reporting.
     */
    val reported = CopyOnWriteArrayList<Pair<Throwable, String>>()

    fun report(throwable: Throwable, site: String) {
        reported.add(throwable to site)
    }
}
