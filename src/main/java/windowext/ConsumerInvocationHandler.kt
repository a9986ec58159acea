/*
 * Lets a reflection-made Consumer proxy feed a LayoutConsumer with values of one class, and undoes
 * the registration by removing that same proxy.
 */
package windowext

import kotlin.jvm.internal.ClassReference
import windowlayout.LayoutConsumer
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

// Backs a java.util.function.Consumer proxy: accepted values go to the consumer as clazz.
class ConsumerInvocationHandler(private val clazz: ClassReference, private val consumer: LayoutConsumer) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "accept" -> consumer.accept(clazz.jClass.cast(args!![0]))
        "equals" -> proxy === args!![0]
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "Consumer of ${clazz.jClass.name}"
        else -> throw UnsupportedOperationException(method.toString())
    }
}

// Removes exactly the proxy that was added.
class ConsumerSubscription(private val remove: Method, private val obj: Any, private val proxy: Any) {
    fun unsubscribe() {
        remove.invoke(obj, proxy)
    }
}
