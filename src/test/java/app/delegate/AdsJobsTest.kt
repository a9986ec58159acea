/*
 * Robolectric tests that wrap ads, media and render objects in TaggedDelegate and check that each
 * call reaches the wrapped object's listener, reporter, callback or thread. The flag store and
 * error reporter are process-wide singletons shared by all tests. For that reason flags are reset
 * after each test and only the latest error report is inspected.
 */
package app.delegate

import adsconfig.AdsFlags
import adsruntime.AdsRuntime
import adsruntime.LatencyReporter
import adsruntime.LatencyTracker
import android.os.Bundle
import bridge.RemoteEvent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.internal.ads.zzbcv
import com.google.android.gms.internal.ads.zzfwp
import di.ContextProvider
import listeners.EventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import overlays.OverlayEventBridge
import playback.PlaybackListener
import render.RenderLoop
import signals.SignalGenerator

@RunWith(RobolectricTestRunner::class)
class AdsJobsTest {
    private val flags = AdsFlags.instance.store

    @After
    fun resetFlags() = listOf(zzbcv.zzle, zzbcv.zzjl).forEach { flags.set(it, it.defaultValue) }

    @Test
    fun overlayEventsReachListener() {
        val events = ArrayList<String>()
        // Each event is recorded as its name followed by the params map, for example
        // "onLMDOverlayFailedToOpen{error=8161}".
        val bridge = OverlayEventBridge { name, params -> events.add("$name$params") }
        bridge.extras = Bundle()
        bridge.active = true
        val d = TaggedDelegate(bridge, 0)
        listOf(8152 to "t1", 8153 to "", 8155 to null, 8161 to null, 1 to null).forEach { d.zza(zzfwp(it.first, it.second)) }
        // With zzle on, a later message carrying token "t2" must leave the first token in place.
        flags.set(zzbcv.zzle, true)
        d.zza(zzfwp(1, "t2"))
        assertEquals("t1", bridge.sessionToken)
        // Code 8157 ends the session, so token, extras and the active flag all return to empty.
        d.zza(zzfwp(8157, null))
        assertEquals(listOf(null, null, false), listOf(bridge.sessionToken, bridge.extras, bridge.active))
        // Only these four events reach the listener, in this order.
        assertEquals(listOf("onLMDOverlayOpened{}", "onLMDOverlayClicked{}", "onLMDOverlayClose{}", "onLMDOverlayFailedToOpen{error=8161}"), events)
    }

    @Test
    fun latencyReachesReporter() {
        val reporter = LatencyReporter()
        val d = TaggedDelegate(LatencyTracker(reporter), 0)
        // Starting 50 ms in the past makes every elapsed time at least 50; the 10_000 ceiling
        // allows for a slow machine.
        val start = System.currentTimeMillis() - 50
        d.zza(1, start)
        d.zzb(2, start, "x")
        // zza records no detail, while zzb records the one it is given.
        assertEquals(listOf(1 to null, 2 to "x"), reporter.entries.map { it.first to it.third })
        assertTrue(reporter.entries.all { it.second in 50..10_000 })
    }

    @Test
    fun signalWebViewStartUp() {
        var loads = 0
        // This loader reports failure on every load, so each failure starts another retry until
        // the limit.
        val failing = SignalGenerator { loads++; it.zza(IllegalStateException("boom")) }
        TaggedDelegate(failing, 0).zza(IllegalStateException("boom"))
        // One direct failure leads to three reloads; the metrics number the four attempts "0"
        // through "3", and the first keeps the reason.
        assertEquals(3, loads)
        assertEquals(listOf("0", "1", "2", "3"), failing.metrics.map { it["sgi_rn"] })
        assertEquals("boom", failing.metrics[0]["sgf_reason"])
        // The reporter is shared with other tests, so only its newest entry is checked.
        assertEquals("SignalGeneratorImpl.initializeWebViewForSignalCollection", AdsRuntime.instance.errorReporter.reported.last().second)

        // loads is shared with the failing generator, so still seeing 3 below shows that this
        // generator never reloaded, even after its late failure.
        val ok = SignalGenerator { loads++ }
        TaggedDelegate(ok, 0).zzb(Any())
        TaggedDelegate(ok, 0).zza(IllegalStateException("late"))
        assertEquals(listOf("sgs", "sgf"), ok.metrics.map { it["action"] })
        assertEquals(3, loads)

        // With zzjl off, a success report neither marks the generator initialized nor records a
        // metric.
        flags.set(zzbcv.zzjl, false)
        val off = SignalGenerator { loads++ }
        TaggedDelegate(off, 0).zzb(Any())
        assertEquals(false, off.initialized.get())
        assertEquals(0, off.metrics.size)
    }

    @Test
    fun connectionFailureIsForwarded() {
        val got = ArrayList<ConnectionResult>()
        val report = ConnectionResult(ConnectionResult.SERVICE_MISSING)
        TaggedDelegate(object : OnConnectionFailedListener {
            override fun onConnectionFailed(connectionResult: ConnectionResult) { got.add(connectionResult) }
        }, 0).onConnectionFailed(report)
        // The very same ConnectionResult object reaches the listener, exactly once.
        assertSame(report, got.single())
    }

    @Test
    fun packageNameFromContextProvider() {
        val app = RuntimeEnvironment.getApplication()
        // get() yields the package name of the Context that the wrapped provider returns.
        assertEquals(app.packageName, TaggedDelegate(object : ContextProvider { override fun get(): Any = app }, 0).get())
    }

    @Test
    fun buildOverlaysRunsOnRenderLoop() {
        val threads = ArrayList<Thread>()
        val loop = RenderLoop { threads.add(Thread.currentThread()) }
        // run() only posts the task; idling the loop's looper lets it run before the check, which
        // shows it ran on the loop's own thread.
        TaggedDelegate(loop, 0).run()
        shadowOf(loop.looper).idle()
        assertEquals(listOf(loop.looper.thread), threads)
    }

    @Test
    fun mediaCallbacksAreForwarded() {
        val d = TaggedDelegate(android.support.v4.media.b_2())
        val events = ArrayList<String>()
        val listener = object : EventListener { override fun onEvent(code: Int, event: RemoteEvent) { events.add("l$code") } }
        d.addListener(listener)
        d.registerCallback(object : PlaybackListener { override fun onRemoteCallback(code: Int, event: RemoteEvent) { events.add("p$code") } })
        // Dispatch reaches only the added listener and the remote callback reaches only the
        // playback callback; once removed, the listener misses dispatch 3.
        d.dispatchCallback(1, RemoteEvent())
        d.onRemoteCallback(2, RemoteEvent())
        d.removeListener(listener)
        d.dispatchCallback(3, RemoteEvent())
        assertEquals(listOf("l1", "p2"), events)
        // The session is cached per id, so both lookups give one object.
        assertSame(d.getFeatureSession(5), d.getFeatureSession(5))
        assertEquals(5, d.getFeatureSession(5).id)
    }
}
