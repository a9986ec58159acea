// Stand-in for the ads SDK's metrics helper. Loaded outside Robolectric's sandbox, so it reads
// the pairs' public first/second fields by reflection rather than naming android.util.Pair.
package kotlin.jvm.internal

object z_2 {
    // Adds one metrics row: the action name, then each pair's key and value.
    @JvmStatic
    fun t1(metrics: MutableList<Map<String, Any?>>, name: String, vararg pairs: Any) {
        val row = linkedMapOf<String, Any?>("action" to name)
        for (pair in pairs) row[pair.javaClass.getField("first").get(pair) as String] = pair.javaClass.getField("second").get(pair)
        metrics.add(row)
    }
}
