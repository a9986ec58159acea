/*
 * Robolectric tests for TaggedDelegate as a task continuation and bridge. They cover token
 * bundles, App Check fragments, reCAPTCHA actions, code sending with a language, analytics events
 * on the worker, profile install results, and WebView factory proxies. Each test feeds finished
 * Tasks or direct calls and checks the result, the exception passed through, or the log lines.
 */
package app.delegate

import android.content.BroadcastReceiver
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.profileinstaller.ProfileInstallReceiver
import appcheck.TokenResponse
import auth.AppHolder
import auth.TokenResult
import authflow.AuthRequest
import authflow.ConfigFetchException
import authflow.TokenBundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.FirebaseAuth
import measurement.MeasurementRuntime
import measurement.MeasurementService
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.InvocationHandler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskJobsTest {
    /**
     * Casts in both directions so a task of any type can be passed to then.
     */
    private fun TaggedDelegate.thenTask(task: Task<*>) = then(task as Task<Any>) as Task<*>

    @Test
    fun tokenResultBecomesTokenBundle() {
        val d = TaggedDelegate(AuthRequest("s"), 22)
        // Tag 22 pairs the result's token with the request's session, for example "t" and "s".
        val bundle = d.thenTask(Tasks.forResult(TokenResult("t"))).result as TokenBundle
        assertEquals("t s", "${bundle.token} ${bundle.session}")
        val e = Exception("no")
        // A failed task passes its own exception through unchanged.
        assertSame(e, d.thenTask(Tasks.forException<Any>(e)).exception)
        // An empty token is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { d.thenTask(Tasks.forResult(TokenResult(""))) }
    }

    @Test
    fun appCheckTokenBecomesFragment() {
        val uri = Uri.parse("https://a/b")
        val d = TaggedDelegate(uri, 23)
        // The token lands in the fragment as "fac=<token>".
        assertEquals("fac=t", (d.then(Tasks.forResult(TokenResponse("t", null))) as Uri).fragment)
        // An errored response still uses its placeholder token.
        assertEquals("fac=p", (d.then(Tasks.forResult(TokenResponse("p", Exception("e")))) as Uri).fragment)
        // A failed task gives back the original uri unchanged.
        assertEquals(uri, d.then(Tasks.forException(Exception("x"))))
        // Two of the three calls write a log line under GenericIdpActivity.
        assertEquals(2, ShadowLog.getLogsForTag("GenericIdpActivity").size)
    }

    @Test
    fun recaptchaActionRunsOnClient() {
        val action = RecaptchaAction("login")
        val d = TaggedDelegate(action)
        val client = object : RecaptchaTasksClient {
            // The client answers with text that names the action it ran.
            override fun executeTask(action: RecaptchaAction) = Tasks.forResult("token of ${action.action}")
        }
        assertEquals("token of login", d.thenTask(Tasks.forResult(client)).result)
        // A ConfigFetchException gives an empty token instead of a failed task.
        assertEquals("", d.thenTask(Tasks.forException<Any>(ConfigFetchException("config"))).result)
        val e = Exception("x")
        // Any other failure passes its exception through.
        assertSame(e, d.thenTask(Tasks.forException<Any>(e)).exception)
    }

    @Test
    fun sendCodeUsesLanguageCode() {
        val app = Any()
        val auth = FirebaseAuth.getInstance(app)
        val d = TaggedDelegate(AppHolder(app), 0)
        // This first request is sent before i is set.
        d.thenTask(Tasks.forResult(TokenResult("t")))
        auth.i = "fr"
        assertEquals(true, d.thenTask(Tasks.forResult(TokenResult("t"))).isComplete)
        // Requests are recorded in order, each as (app, settings, token).
        val (plain, withLanguage) = auth.e.requests
        // The request made without a language has no settings.
        assertNull(plain.second)
        assertEquals("fr", withLanguage.second!!.languageCode)
        assertEquals(listOf(app, "t"), listOf(withLanguage.first, withLanguage.third))
    }

    @Test
    fun analyticsEventReachesRuntime() {
        val runtime = MeasurementRuntime()
        val service = MeasurementService(runtime)
        val params = Bundle()
        TaggedDelegate(service, 0).logAnalyticsEvent("app", "auto", params)
        // The empty app id and the missing runtime below must not produce events.
        TaggedDelegate(service, 0).logAnalyticsEvent("", "auto", params)
        TaggedDelegate(MeasurementService(null), 0).logAnalyticsEvent(null, "auto", params)
        val done = CountDownLatch(1)
        // The worker runs tasks in order, so once this latch opens the earlier posted events have
        // run.
        service.worker.runOnWorker { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        // Only the call with both an app id and a runtime adds an event.
        val event = runtime.events.single()
        assertEquals(listOf("app", "auto", params), listOf(event.appId, event.origin, event.params))
        // The other two calls together write exactly one error line.
        assertEquals("AppId not known when logging event, auto", ShadowLog.getLogsForTag("FA").single().msg)
    }

    @Test
    fun profileInstallResultAndDiagnostics() {
        val receiver = ProfileInstallReceiver()
        // A pending result lets setResultCode work outside onReceive.
        receiver.setPendingResult(BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0))
        TaggedDelegate(receiver, 0).setReceiverResult(12, null)
        TaggedDelegate(receiver, 0).logProfileCompressed()
        assertEquals(12, receiver.resultCode)
        // The lines appear in call order.
        assertEquals(listOf("RESULT 12: null", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), ShadowLog.getLogsForTag("ProfileInstaller").map { it.msg })
    }

    @Test
    fun webViewFactoryGivesBoundaryProxies() {
        // Each handler names itself through toString, so every proxy shows which handler backs it.
        val handlers = List(3) { n -> InvocationHandler { _, m, _ -> if (m.name == "toString") "h$n" else null } }
        val factory = object : WebViewProviderFactoryBoundaryInterface {
            override fun createWebView(webView: WebView?) = handlers[0]
            override val statics = handlers[1]
            override val webkitToCompatConverter = handlers[2]
            override val supportedFeatures = arrayOf("F")
        }
        val d = TaggedDelegate(factory, 0)
        // Each getter wraps the matching handler in a proxy of its boundary interface.
        assertEquals(listOf("h0", "h1", "h2"), listOf(d.createWebView(null), d.getStatics(), d.getWebkitToCompatConverter()).map { it.toString() })
        // The feature names are passed through as given.
        assertArrayEquals(arrayOf("F"), d.getSupportedFeatures())
    }
}
