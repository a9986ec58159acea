/*
 * TaggedDelegate wraps one arbitrary delegate object together with an integer tag and implements
 * many unrelated callback interfaces, each method casting the delegate to the type it needs and
 * forwarding to it. The secondary constructors fix the tag from the delegate's type, or build a
 * map or state holder from the tag alone. Only then() reads the tag; every other method just
 * casts, so an instance must only be used through the methods matching what it wraps, or the cast
 * throws ClassCastException. Groups of methods cover protobuf field writing onto a
 * CodedOutputStream, font matching and typeface creation, compare-and-set view-state transitions,
 * and ads, measurement, fragment, WebView and auth callbacks.
 */
package app.delegate

import activityresult.ResultCallback
import activityresult.ResultData
import activityresult.ResultOwner
import activityresult.SourceStyleReader
import adsconfig.AdsFlags
import adsruntime.AdsRuntime
import adsruntime.LatencyTracker
import adssupport.AdsLog
import adssupport.SettingsBuilder
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.webkit.WebView

import androidx.datastore.preferences.protobuf.AbstractMessageLite
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.datastore.preferences.protobuf.Schema
import androidx.profileinstaller.ProfileInstallReceiver

import appcheck.TokenResponse
import auth.AppHolder
import auth.CodeSettings
import auth.TokenResult
import authflow.AuthRequest
import authflow.ConfigFetchException
import authflow.TokenBundle
import bridge.ProfileLogs
import bridge.RemoteEvent
import callbacks.ForwardingCallbacks

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.internal.ads.zzbcv
import com.google.android.gms.internal.ads.zzfsc
import com.google.android.gms.internal.ads.zzfwp
import com.google.android.gms.internal.ads.zzfwq
import com.google.android.gms.internal.ads.zzgfk
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.FirebaseAuth
import com.google.protobuf.WireFormat

import di.ContextProvider
import flow.StateHolderImpl
import fontcompat.FontStyleExtractor
import fontcompat.TypefaceHelper
import fontprovider.FontSource
import fontres.FontFamilyEntry
import fontstyle.EntryStyleReader
import fragments.ScreenHostCallbacks
import fragments.ScreenManager
import fragments.UnmatchedBranchException
import helpers.CommonHelpers
import inject.ValueProvider
import listeners.EventListener
import measurement.ConsentCodes
import measurement.ConsentStatus
import measurement.EventLogger
import measurement.MeasurementRuntime
import measurement.MeasurementService
import overlays.OverlayEventBridge
import playback.PlaybackListener
import profiling.DiagnosticsListener
import render.RenderLoop
import render.RenderTask
import runnables.DeferredEvent
import session.FeatureSession
import signals.SignalGenerator
import tasks.TaskAction
import util.Checks
import viewstate.ActiveState
import viewstate.IdleState
import viewstate.InitialState
import viewstate.TerminalState
import viewstate.ViewState
import webcompat.WebViewFactoryAdapter
import windowext.ConsumerInvocationHandler
import windowext.ConsumerSubscription
import windowlayout.LayoutConsumer

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Proxy
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/**
 * Wraps a single delegate object; [tag] selects which behaviour the shared callbacks (such as [then]) use.
 */
open class TaggedDelegate(@JvmField val delegate: Any, @JvmField var tag: Int) : ResultCallback, DiagnosticsListener, ForwardingCallbacks, WebViewFactoryAdapter, zzfwq, zzfsc, zzgfk<Any>, BaseGmsClient.BaseOnConnectionFailedListener, EventLogger, Continuation<Any, Any>, ValueProvider, RenderTask {

    constructor(owner: ResultOwner) : this(owner, 1)

    /**
     * Tag 24 is the branch of then() that runs this action on the recaptcha client the task
     * yields.
     */
    constructor(action: RecaptchaAction) : this(action, 24)

    // The output stream writes nested messages back through this writer.
    constructor(output: CodedOutputStream?) : this(output ?: throw NullPointerException("output"), 6) {
        (delegate as CodedOutputStream).wrapper = this
    }

    /**
     * The class loader is used by loadConsumerClass and registerWindowLayoutListener to load
     * Consumer and define the proxy.
     */
    constructor(loader: ClassLoader) : this(loader, 12)

    /**
     * The tag alone picks the delegate: 2 gives a ConcurrentHashMap, which createTypeface fills; 5
     * gives a state holder starting at InitialState.INSTANCE, which updateState and state use; any
     * other tag gives a plain HashMap.
     */
    constructor(tag: Int) : this(
        when (tag) {
            2 -> ConcurrentHashMap<Any, Any>()
            5 -> CommonHelpers.stateHolderOf(InitialState.INSTANCE)
            else -> HashMap<Any, Any>()
        },
        tag
    )

    /**
     * Tag 28; the remote-callback, listener and feature-session overrides cast the delegate back
     * to this type and forward through its i().
     */
    constructor(source: android.support.v4.media.b_2) : this(source, 28)

    companion object {
        // Volatile, so a write from one thread is visible to reads on other threads without
        // locking.
        @JvmField
        @Volatile
        var sharedInstance: TaggedDelegate? = null

        @JvmStatic
        fun forSingleChar(char: String?): TaggedDelegate {
            // Null, empty or multi-character input maps to UNINITIALIZED and only a single
            // character is decoded, so "ab" and "" both give UNINITIALIZED; the result is wrapped
            // with tag 18.
            val value = if (TextUtils.isEmpty(char) || char!!.length > 1) ConsentStatus.UNINITIALIZED else ConsentCodes.fromChar(char[0])
            return TaggedDelegate(value, 18)
        }

        // Picks the item closest to the requested weight (bit 0: bold) and italic flag (bit 1).
        @JvmStatic
        fun <T> selectBestMatch(items: Array<T>, style: Int, extractor: FontStyleExtractor): T? {
            // Style 0 targets weight 400 upright, 1 targets 700 upright, 2 targets 400 italic and
            // 3 targets 700 italic.
            val targetWeight = if (style and 1 == 0) 400 else 700
            val targetItalic = 2 and style != 0

            var bestItem: T? = null
            var bestScore = Integer.MAX_VALUE
            for (item in items) {
                // The weight gap is doubled and an italic mismatch adds only 1, so weight
                // dominates: for target 700 italic, a 700 upright item scores 1 while a 600 italic
                // item scores 200, and the upright one wins.
                val score = 2 * Math.abs(extractor.weightOf(item) - targetWeight) + if (extractor.isItalic(item) == targetItalic) 0 else 1
                // The strict comparison keeps the earliest of equally scored items; an empty array
                // leaves bestItem null, which is returned.
                if (bestItem == null || bestScore > score) {
                    bestItem = item
                    bestScore = score
                }
            }
            return bestItem
        }
    }

    fun writeFixed32(fieldNumber: Int, value: Int) = (delegate as CodedOutputStream).writeFixed32(fieldNumber, value)

    fun writeFixed64(fieldNumber: Int, value: Long) = (delegate as CodedOutputStream).writeFixed64(fieldNumber, value)

    fun writeFloat(fieldNumber: Int, value: Float) {
        with(delegate as CodedOutputStream) {
            // Raw bits are written as a fixed four-byte field, so NaN payloads are kept rather
            // than canonicalised.
            this.writeFixed32(fieldNumber, java.lang.Float.floatToRawIntBits(value))
        }
    }

    /**
     * Nested fields go through wrapper, which the CodedOutputStream constructor set to this
     * instance, so the codec's field writes land back in these methods.
     */
    fun writeGroup(fieldNumber: Int, codec: Schema<Any>, value: Any) {
        with(delegate as CodedOutputStream) {
            val message = value as AbstractMessageLite
            // Start-group and end-group wire types surround the nested fields.
            this.writeTag(fieldNumber, WireFormat.WIRETYPE_START_GROUP)
            codec.writeTo(message, wrapper)
            this.writeTag(fieldNumber, WireFormat.WIRETYPE_END_GROUP)
        }
    }

    fun writeInt32(fieldNumber: Int, value: Int) = (delegate as CodedOutputStream).writeInt32(fieldNumber, value)

    fun writeInt64(fieldNumber: Int, value: Long) = (delegate as CodedOutputStream).writeUInt64(fieldNumber, value)

    /**
     * Passing the codec lets the stream size the message and write it as a length-delimited field.
     */
    fun writeMessage(fieldNumber: Int, codec: Schema<Any>, value: Any) {
        (delegate as CodedOutputStream).writeMessage(fieldNumber, value as AbstractMessageLite, codec)
    }

    /**
     * A signed fixed32 has the same four-byte layout as an unsigned one, so the bit pattern is
     * written unchanged.
     */
    fun writeSFixed32(fieldNumber: Int, value: Int) = (delegate as CodedOutputStream).writeFixed32(fieldNumber, value)

    fun writeSFixed64(fieldNumber: Int, value: Long) = (delegate as CodedOutputStream).writeFixed64(fieldNumber, value)

    // Zig-zag encoding keeps small negative numbers short.
    fun writeSInt32(fieldNumber: Int, value: Int) = (delegate as CodedOutputStream).writeUInt32(fieldNumber, value shl 1 xor (value shr 31))

    /**
     * Worked 64-bit example: -1 shifted left is -2 and -1 shifted right by 63 is -1, so -2 xor -1
     * gives 1; likewise 1 becomes 2 and -2 becomes 3.
     */
    fun writeSInt64(fieldNumber: Int, value: Long) = (delegate as CodedOutputStream).writeUInt64(fieldNumber, value shl 1 xor (value shr 63))

    fun writeUInt32(fieldNumber: Int, value: Int) = (delegate as CodedOutputStream).writeUInt32(fieldNumber, value)

    fun writeUInt64(fieldNumber: Int, value: Long) = (delegate as CodedOutputStream).writeUInt64(fieldNumber, value)

    fun writeBool(fieldNumber: Int, value: Boolean) = (delegate as CodedOutputStream).writeBool(fieldNumber, value)

    fun writeBytes(fieldNumber: Int, value: ByteString) = (delegate as CodedOutputStream).writeBytes(fieldNumber, value)

    fun writeDouble(fieldNumber: Int, value: Double) {
        with(delegate as CodedOutputStream) {
            // The double's raw bits go out as a fixed eight-byte field, keeping NaN payloads.
            this.writeFixed64(fieldNumber, java.lang.Double.doubleToRawLongBits(value))
        }
    }

    /**
     * Enums share the int32 encoding, so a negative enum value is sign-extended like any negative
     * int32.
     */
    fun writeEnum(fieldNumber: Int, value: Int) = (delegate as CodedOutputStream).writeInt32(fieldNumber, value)

    /**
     * An empty or null app_id is only logged as an error while the service has a runtime; a
     * non-empty one is wrapped in a tag-15 DeferredEvent and handed to the service's worker rather
     * than logged here.
     */
    override fun logAnalyticsEvent(app_id: String?, origin: String?, params: Bundle?) {
        if (TextUtils.isEmpty(app_id)) {
            (delegate as MeasurementService).let {
                val runtime = it.runtime
                if (runtime != null) {
                    val logger = runtime.logger
                    // The runtime's initialization is checked before its logger is used.
                    MeasurementRuntime.checkInitialized(logger)
                    logger.error.log("AppId not known when logging event", origin)
                    return
                }
            }
        } else {
            (delegate as MeasurementService).worker.runOnWorker(DeferredEvent(this, app_id, origin, params, 15))
        }
    }

    override fun onRemoteCallback(code: Int, event: RemoteEvent) = (delegate as android.support.v4.media.b_2).i().onRemoteCallback(code, event)

    /**
     * Results pair with launches last-in first-out: the most recent pending launch record names
     * the fragment (by who) and the request code that receive this result.
     */
    override fun onActivityResultDelivered(result: Any?) {
        val activityResult = result as ResultData?
        (delegate as ScreenManager).run {
            // pollLast returns null on an empty queue, which is the no-launch warning branch.
            val pending = launchedScreens.pollLast()

            if (pending == null) {
                Log.w("FragmentManager", "No Activities were started for result for ${this@TaggedDelegate}")
            } else {
                val screen = screenStore.findByWho(pending.who)
                if (screen == null) Log.w("FragmentManager", "Activity result delivered for unknown Fragment ${pending.who}")
                else screen.onActivityResult(pending.requestCode, activityResult!!.resultCode, activityResult.data)
            }
        }
    }

    /**
     * The factory's returned object is passed through Checks.castToBoundary to obtain the boundary
     * interface type.
     */
    override fun createWebView(webView: WebView?): WebViewProviderBoundaryInterface = Checks.castToBoundary(WebViewProviderBoundaryInterface::class.java, (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView)) as WebViewProviderBoundaryInterface

    override fun addListener(listener: EventListener) = (delegate as android.support.v4.media.b_2).i().addListener(listener)

    override fun logProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * The diagnostic log records the result first, then the code is stored on the wrapped
     * receiver.
     */
    override fun setReceiverResult(resultCode: Int, result: Any?) {
        ProfileLogs.diagnostics.setReceiverResult(resultCode, result)
        (delegate as ProfileInstallReceiver).resultCode = resultCode
    }

    override fun removeListener(listener: EventListener) = (delegate as android.support.v4.media.b_2).i().removeListener(listener)

    /**
     * The provided Context's package name is returned; a null name becomes a NullPointerException
     * because the provider may not yield null.
     */
    override fun get(): Any {
        val packageName = ((delegate as ContextProvider).get() as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        return packageName
    }

    override fun getStatics(): StaticsBoundaryInterface = Checks.castToBoundary(StaticsBoundaryInterface::class.java, (delegate as WebViewProviderFactoryBoundaryInterface).statics) as StaticsBoundaryInterface

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface = Checks.castToBoundary(WebkitToCompatConverterBoundaryInterface::class.java, (delegate as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter) as WebkitToCompatConverterBoundaryInterface

    override fun registerCallback(callback: PlaybackListener) = (delegate as android.support.v4.media.b_2).i().registerCallback(callback)

    override fun getSupportedFeatures(): Array<String> = (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures

    override fun getFeatureSession(id: Int): FeatureSession = (delegate as android.support.v4.media.b_2).i().getFeatureSession(id)

    override fun dispatchCallback(code: Int, event: RemoteEvent) {
        (delegate as android.support.v4.media.b_2).i().dispatchCallback(code, event)
    }

    // Subscribes a proxied java.util.function.Consumer through reflection on the extension object.
    fun registerWindowLayoutListener(obj: Any, clazz: kotlin.jvm.internal.ClassReference, activity: Activity, consumer: LayoutConsumer): ConsumerSubscription {
        // The proxy implements Consumer as loaded by the wrapped class loader, and the handler
        // forwards its calls to the LayoutConsumer.
        val handler = ConsumerInvocationHandler(clazz, consumer)
        val addWindowLayoutListenerConsumer = Proxy.newProxyInstance(delegate as ClassLoader, arrayOf(loadConsumerClass()), handler)

        // Both method lookups are reflective, so a missing method throws NoSuchMethodException.
        obj.javaClass.getMethod("addWindowLayoutInfoListener", Activity::class.java, loadConsumerClass())
            .invoke(obj, activity, addWindowLayoutListenerConsumer)

        // The remove method is looked up now so the subscription can later unregister the very
        // proxy instance that was added.
        val removeListenerMethod = obj.javaClass.getMethod("removeWindowLayoutInfoListener", loadConsumerClass())

        return ConsumerSubscription(removeListenerMethod, obj, addWindowLayoutListenerConsumer)
    }

    /**
     * Loaded by name at runtime; throws ClassNotFoundException when the class is unavailable to
     * this loader.
     */
    @Throws(ClassNotFoundException::class)
    fun loadConsumerClass(): Class<*> = (delegate as ClassLoader).loadClass("java.util.function.Consumer")

    override fun onConnectionFailed(connectionResult: ConnectionResult) = (delegate as OnConnectionFailedListener).onConnectionFailed(connectionResult)

    /**
     * Posts a tag-12 TaskAction on the render loop under the label "build overlays".
     */
    override fun run() {
        (delegate as RenderLoop).post("build overlays", TaskAction(this, 12))
    }

    /**
     * Reads the holder's current value; only valid when the delegate is the tag-5 state holder.
     */
    val state: ViewState
        get() = (delegate as StateHolderImpl<ViewState>).value

    /**
     * The elapsed time is reported, so a start of 1000 with a current time of 1250 reports 250 ms
     * under the given code.
     */
    override fun zza(code: Int, startTimeMillis: Long) {
        (delegate as LatencyTracker).reporter.report(code, System.currentTimeMillis() - startTimeMillis)
    }

    override fun zzb(code: Int, startTimeMillis: Long, detail: String?) {
        (delegate as LatencyTracker).reporter.report(code, System.currentTimeMillis() - startTimeMillis, detail)
    }

    /**
     * A non-empty token is stored unless the zzle flag is true; the code then selects an event,
     * and codes not listed dispatch nothing.
     */
    override fun zza(zzfwp: zzfwp) {
        val bridge = delegate as OverlayEventBridge
        val token = zzfwp.zzb()
        if (!TextUtils.isEmpty(token) && !(AdsFlags.instance.store.get(zzbcv.zzle) as Boolean)) {
            bridge.sessionToken = token
        }
        when (zzfwp.zza()) {
            8152 -> {
                bridge.dispatchEvent("onLMDOverlayOpened", HashMap())
            }
            8153 -> {
                bridge.dispatchEvent("onLMDOverlayClicked", HashMap())
            }
            8155 -> {
                bridge.dispatchEvent("onLMDOverlayClose", HashMap())
            }
            8157 -> {
                // Clears token, extras and the active flag together without dispatching an event.
                bridge.sessionToken = null
                bridge.extras = null
                bridge.active = false
            }
            8160, 8161, 8162 -> {
                val hashMap = HashMap<String, Any>()
                // The numeric code travels as text, so code 8161 is sent as "error" = "8161".
                hashMap["error"] = zzfwp.zza().toString()
                bridge.dispatchEvent("onLMDOverlayFailedToOpen", hashMap)
            }
        }
    }

    override fun zzb(webView: Any) {
        AdsLog.info("Initialized webview successfully for SDKCore.")
        // Without the zzjl flag only the success log happens; with it an "sgs" metric carrying the
        // current retry count is recorded and initialization is marked done.
        if (AdsFlags.instance.store.get(zzbcv.zzjl) as Boolean) {
            val generator = delegate as SignalGenerator

            kotlin.jvm.internal.z_2.t1(generator.metrics, "sgs", Pair("se", "query_g"), Pair("ad_format", "BANNER"), Pair("rtype", Integer.toString(6)), Pair("scar", "true"), Pair("sgi_rn", Integer.toString(generator.retryCount.get())))
            generator.initialized.set(true)
        }
    }

    /**
     * Reports the error, records an "sgf" metric with the failure message and the retry count, and
     * may retry initialization.
     */
    override fun zza(throwable: Throwable) {
        AdsRuntime.instance.errorReporter.report(throwable, "SignalGeneratorImpl.initializeWebViewForSignalCollection")
        val generator = delegate as SignalGenerator

        kotlin.jvm.internal.z_2.t1(generator.metrics, "sgf", Pair("sgf_reason", throwable.message), Pair("se", "query_g"), Pair("ad_format", "BANNER"), Pair("rtype", Integer.toString(6)), Pair("scar", "true"), Pair("sgi_rn", Integer.toString(generator.retryCount.get())))
        AdsLog.warn("Failed to initialize webview for loading SDKCore. ", throwable)
        // The counter is only incremented once the earlier checks pass; with a zzjm limit of 3,
        // getAndIncrement yields 0, 1 and 2 on three retries and the fourth failure sees 3 and
        // stops.
        if ((AdsFlags.instance.store.get(zzbcv.zzjl) as Boolean) && !generator.initialized.get() && generator.retryCount.getAndIncrement() < (AdsFlags.instance.store.get(zzbcv.zzjm) as Int)) {
            generator.retryInitialization()
        }
    }

    /**
     * Picks the closest family entry for the style, builds the typeface from its resource file,
     * caches it, then records the family in the map under the typeface's native handle.
     */
    open fun createTypeface(context: Context, family: FontFamilyEntry?, resources: Resources?, style: Int): Typeface? {
        // The family must be non-null; an entry list with no items yields null here and so null
        // from the method.
        val bestFont = selectBestMatch(family!!.entries, style, EntryStyleReader(this, 3)) ?: return null

        val resourceId = bestFont.resourceId
        val fileName = bestFont.fileName
        val typeface: Typeface? = TypefaceHelper.impl.createFromResourcesFontFile(context, resources, resourceId, fileName, style)

        if (typeface != null) {
            TypefaceHelper.typefaceCache.put(TypefaceHelper.cacheKey(resources, resourceId, fileName, 0, style), typeface)
        }

        // The native handle identifies the typeface so the family can be looked up later.
        var nativeInstance: Long = 0
        if (typeface != null) {
            try {
                // The handle is read from a non-public field by reflection; on failure the error
                // is logged and the handle stays 0.
                val nativeInstanceField = Typeface::class.java.getDeclaredField("native_instance")
                nativeInstanceField.isAccessible = true
                nativeInstance = (nativeInstanceField[typeface] as Number).toLong()
            } catch (e: NoSuchFieldException) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e)
            } catch (e2: IllegalAccessException) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e2)
            }
        }

        // A zero handle, from a null typeface or a failed read, stores nothing in the map.
        nativeInstance.takeIf { it != 0L }?.let { (delegate as ConcurrentHashMap<Long, FontFamilyEntry>).put(it, family) }

        return typeface
    }

    /**
     * An empty source array yields null without opening any stream.
     */
    open fun createFromFontSources(context: Context, sources: Array<FontSource>, style: Int): Typeface? {
        if (sources.size < 1) {
            return null
        }

        val mostSuitableFont = findBestFontSource(style, sources)
        return try {
            var inputStream: InputStream? = null
            try {
                // The chosen source's URI is opened through the content resolver; the finally
                // block closes the stream even when creation fails, and an IOException yields
                // null.
                inputStream = context.contentResolver.openInputStream(mostSuitableFont!!.uri)
                createFromStream(context, inputStream)
            } finally {
                CommonHelpers.closeQuietly(inputStream)
            }
        } catch (e: IOException) {
            null
        }
    }

    open fun findBestFontSource(style: Int, sources: Array<FontSource>): FontSource? {
        return selectBestMatch(sources, style, SourceStyleReader(this, 2))
    }

    /**
     * The stream is copied to a temporary file because Typeface.createFromFile takes a path; null
     * comes back when no temp file is available, the copy fails or creation throws a
     * RuntimeException.
     */
    open fun createFromStream(context: Context, inputStream: InputStream?): Typeface? {
        val file = CommonHelpers.getTempFile(context) ?: return null

        try {
            if (!CommonHelpers.copyToFile(file, inputStream)) {
                return null
            }

            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            // The temp file is deleted on every path, including early returns.
            file.delete()
        }
    }

    open fun createFromResourcesFontFile(context: Context, resources: Resources?, id: Int, path: String?, style: Int): Typeface? {
        // Same temp-file pattern as createFromStream, but the bytes come from the resource with
        // the given id.
        val file = CommonHelpers.getTempFile(context) ?: return null

        try {
            if (!CommonHelpers.copyResourceToFile(file, resources, id)) {
                return null
            }

            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            file.delete()
        }
    }

    // Moves to newState unless the current state is terminal or an active state of equal or higher priority.
    fun updateState(newState: ViewState) {
        val holder = delegate as StateHolderImpl<ViewState>

        // Compare-and-set loop: if another thread changes the value between the read and the set,
        // the set fails and the choice is recomputed from the fresh value.
        do {
            val currentValue = holder.value

            val replacementValue = when {
                // Idle and the initial state accept any new state.
                currentValue is IdleState || currentValue == InitialState.INSTANCE -> newState
                currentValue is ActiveState -> {
                    // An active state of priority 5 keeps itself against a new state of priority 3
                    // or 5 and yields to priority 6; keeping it still runs the compare-and-set
                    // with the same value.
                    if (newState.priority <= currentValue.priority) currentValue else newState
                }
                // A terminal state is never replaced; any other state kind throws
                // UnmatchedBranchException.
                currentValue is TerminalState ->
                    currentValue
                else ->
                    throw UnmatchedBranchException()
            }
        } while (!holder.compareAndSet(currentValue, replacementValue))
    }

    /**
     * Runs the fragment manager's pending actions through the host callbacks' manager.
     */
    fun refreshFragments() {
        (delegate as ScreenHostCallbacks).run { manager.execPendingActions() }
    }

    override fun then(task: Task<Any>): Any {
        return when (tag) {
            // Tag 22: a failed task becomes a failed TokenBundle task; on success the token, which
            // must be non-empty, is paired with the request's session.
            22 -> task.run {
                if (!isSuccessful) {
                    Tasks.forException<TokenBundle>(exception)
                } else {
                    val token = (result as TokenResult).token
                    val credential = (delegate as AuthRequest).session

                    Checks.checkNotEmpty(token)
                    val tokenBundle = TokenBundle()
                    tokenBundle.token = token
                    tokenBundle.session = credential
                    Tasks.forResult(tokenBundle)
                }
            }
            // Tag 23: on failure the error is logged and the URI is rebuilt unchanged; on success
            // the fragment "fac=" plus the token is set even when the response carries an error,
            // which is only logged.
            23 -> (delegate as Uri)
                .run {
                    val builder = buildUpon()
                    if (!task.isSuccessful) {
                        Log.e("GenericIdpActivity", "Unexpected error getting App Check token: " + task.exception!!.message)
                    } else {
                        (task.result as TokenResponse)
                            .run {
                                if (error != null) {
                                    Log.w("GenericIdpActivity", "Error getting App Check token; using placeholder token instead. Error: " + error.toString())
                                }
                                builder.fragment("fac=" + token)
                            }
                    }
                    builder.build()
                }
            // Tag 24: success runs the wrapped action on the client the task produced; a
            // config-fetch failure becomes a successful result so the caller continues, and any
            // other failure is propagated.
            24 -> task.run {
                if (isSuccessful) {
                    (result as RecaptchaTasksClient)
                        .executeTask(delegate as RecaptchaAction)
                } else {
                    Checks.checkNotNull(exception)
                    if (exception is ConfigFetchException) {
                        // The informational message is only logged when the tag is loggable at
                        // INFO.
                        if (Log.isLoggable("RecaptchaHandler", Log.INFO)) {
                            Log.i("RecaptchaHandler", "Ignoring error related to fetching recaptcha config - ${exception!!.message}")
                        }
                        Tasks.forResult("")
                    } else
                        Tasks.forException<Any>(exception)
                }
            }
            else -> {
                // The default branch reads the task's result directly, so a failed task throws
                // here; the token must be non-null and non-empty.
                val tokenResult = task.result as TokenResult
                val auth = FirebaseAuth.getInstance((delegate as AppHolder).getApp())
                val token = tokenResult.token
                Checks.checkNotNull(token)
                Checks.checkNotEmpty(token)

                // Settings are built only when the FirebaseAuth instance's i is non-null, carrying
                // it as languageCode; otherwise null settings are passed on.
                val settings = if (auth.i != null) CodeSettings(SettingsBuilder(1)).apply { this.languageCode = auth.i } else null
                auth.e.zza(auth.a, settings, token)
            }
        }
    }
}
