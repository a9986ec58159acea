/*
 * Receives each window layout value, typed only as Any?.
 */
package windowlayout

interface LayoutConsumer {
    fun accept(value: Any?)
}
