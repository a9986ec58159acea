/*
 * Argument checks, plus a reflection helper that wraps an invocation handler in a proxy of one
 * interface.
 */
package util

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object Checks {
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException("null reference")

    @JvmStatic
    fun checkNotEmpty(value: String?): String {
        // Both null and "" fail, while a blank string such as " " passes.
        if (value.isNullOrEmpty()) throw IllegalArgumentException("Given String is empty or null")
        return value
    }

    // A proxy of the boundary interface over the provider's handler, or null without one.
    @JvmStatic
    fun <T> castToBoundary(type: Class<T>, handler: InvocationHandler?): T? =
        handler?.let { type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), it)) }
}
