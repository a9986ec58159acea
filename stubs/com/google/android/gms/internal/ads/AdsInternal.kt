// Stand-ins for the ads SDK's internal types that this library plays or reads: a feature flag
// with its default (zzbcv), the latency (zzfsc), overlay event (zzfwp, zzfwq) and future (zzgfk)
// callbacks. The ads SDK itself is not rebuilt.
package com.google.android.gms.internal.ads

class zzbcv(@JvmField val defaultValue: Any) {
    companion object {
        @JvmField val zzle = zzbcv(false)
        @JvmField val zzjl = zzbcv(true)
        @JvmField val zzjm = zzbcv(3)
    }
}

interface zzfsc {
    fun zza(code: Int, startTimeMillis: Long)
    fun zzb(code: Int, startTimeMillis: Long, detail: String?)
}

// An overlay event: its code and the session token that came with it.
class zzfwp(private val code: Int, private val token: String?) {
    fun zza() = code
    fun zzb() = token
}

interface zzfwq {
    fun zza(zzfwp: zzfwp)
}

interface zzgfk<T> {
    fun zzb(webView: T)
    fun zza(throwable: Throwable)
}
