// Stand-in for the Kotlin runtime's class reference: wraps a java Class. Loaded outside
// Robolectric's sandbox, so it uses java.* and kotlin.* types only.
package kotlin.jvm.internal

class e_2(@JvmField val jClass: Class<*>)
