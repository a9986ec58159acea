/*
 * A process-wide flag store: the single AdsFlags.instance holds one FlagStore, and a value set
 * there replaces that zzbcv flag's default for every reader.
 */
package adsconfig

import com.google.android.gms.internal.ads.zzbcv
import java.util.concurrent.ConcurrentHashMap

class AdsFlags private constructor() {
    @JvmField
    val store = FlagStore()

    companion object {
        @JvmField
        val instance = AdsFlags()
    }
}

class FlagStore {
    /**
     * ConcurrentHashMap holds no null values, so set takes a non-null value.
     */
    private val values = ConcurrentHashMap<zzbcv, Any>()

    // The value set for the flag, else its default.
    fun get(flag: zzbcv): Any = values[flag] ?: flag.defaultValue

    fun set(flag: zzbcv, value: Any) {
        values[flag] = value
    }
}
