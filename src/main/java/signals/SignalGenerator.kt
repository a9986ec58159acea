/*
 * Holds a signal generator's start-up metrics, retry count and initialized flag, which its
 * callbacks update.
 */
package signals

import app.delegate.TaggedDelegate
import com.google.android.gms.internal.ads.zzgfk
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

// loadWebView starts the signal-collection WebView and reports to the callback it is given.
class SignalGenerator(private val loadWebView: (zzgfk<Any>) -> Unit) {
    @JvmField
    val metrics = CopyOnWriteArrayList<Map<String, Any?>>()

    @JvmField
    val retryCount = AtomicInteger()

    @JvmField
    val initialized = AtomicBoolean()

    /**
     * Each retry loads the WebView again with a new callback that wraps this generator under tag
     * 0.
     */
    fun retryInitialization() = loadWebView(TaggedDelegate(this, 0))
}
