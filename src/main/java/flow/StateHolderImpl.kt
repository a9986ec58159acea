/*
 * Holds a value that threads read freely and replace only while it is still the very object they
 * expected.
 */
package flow

import java.util.concurrent.atomic.AtomicReference

class StateHolderImpl<T>(initial: T) {
    private val ref = AtomicReference(initial)

    val value: T
        get() = ref.get()

    fun compareAndSet(expect: T, update: T) = ref.compareAndSet(expect, update)
}
