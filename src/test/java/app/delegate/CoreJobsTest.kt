/*
 * Robolectric tests for TaggedDelegate's core roles: protobuf field writing, activity result
 * delivery, pending fragment actions, building typefaces from resources and font files, view state
 * moves, window layout listener registration, and consent parsing. Each test builds the delegate
 * around one real or hand-made object and checks its outward effect.
 */
package app.delegate

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.datastore.preferences.protobuf.AbstractMessageLite
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.datastore.preferences.protobuf.Schema
import fontcompat.TypefaceHelper
import fontprovider.FontSource
import fontres.FontFamilyEntry
import fontres.FontFileEntry
import fragments.LaunchedScreen
import fragments.Screen
import fragments.ScreenHostCallbacks
import fragments.ScreenManager
import fragments.UnmatchedBranchException
import kotlin.jvm.internal.ClassReference
import measurement.ConsentStatus.DENIED
import measurement.ConsentStatus.GRANTED
import measurement.ConsentStatus.UNINITIALIZED
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import viewstate.ActiveState
import viewstate.IdleState
import viewstate.InitialState
import viewstate.TerminalState
import viewstate.ViewState
import windowlayout.LayoutConsumer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.function.Consumer

/**
 * Its schema below writes v as field 1, so Msg(5) encodes as 08 05.
 */
class Msg(val v: Int) : AbstractMessageLite()

// Stands in for the device's window extensions.
class Extension {
    val listeners = ArrayList<Consumer<Any?>>()
    /**
     * The registration under test calls these two methods on this object.
     */
    fun addWindowLayoutInfoListener(activity: Activity, c: Consumer<Any?>) { listeners.add(c) }
    fun removeWindowLayoutInfoListener(c: Consumer<Any?>) { listeners.remove(c) }
}

@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun writesProtobufWireFormat() {
        val bytes = ByteArrayOutputStream()
        val out = CodedOutputStream(bytes)
        val w = TaggedDelegate(out)
        val schema = object : Schema<Any> {
            override fun writeTo(message: Any, writer: TaggedDelegate) = writer.writeInt32(1, (message as Msg).v)
        }
        // Each field starts with the tag (field << 3) | wire type, so field 1 as a varint is 08.
        // 150 becomes the varint 96 01, and zigzag turns -1 into 01 and -2 into 03.
        w.writeInt32(1, 150); w.writeSInt32(2, -1); w.writeSInt64(3, -2); w.writeUInt64(4, 1)
        // Fixed-width values are written little-endian: 1f becomes 0000803f and 1.0 becomes
        // 000000000000f03f.
        w.writeFixed32(5, 1); w.writeFloat(6, 1f); w.writeDouble(7, 1.0); w.writeBool(8, true)
        w.writeBytes(9, ByteString(byteArrayOf(7))); w.writeEnum(10, 2)
        // The message is length-prefixed as 5a 02 08 05, while the group sits between start tag 63
        // and end tag 64.
        w.writeMessage(11, schema, Msg(5)); w.writeGroup(12, schema, Msg(5))
        // The output stream buffers, so flushing pushes every byte into the array before it is
        // compared.
        out.flush()
        val want = "089601 1001 1803 2001 2d01000000 350000803f 39000000000000f03f 4001 4a0107 5002 5a020805 630805 64"
        assertArrayEquals(want.replace(" ", "").chunked(2).map { it.toInt(16).toByte() }.toByteArray(), bytes.toByteArray())
    }

    @Test
    fun activityResultReachesTheLatestLaunch() {
        val got = ArrayList<String>()
        val m = ScreenManager()
        for (who in listOf("a", "b")) m.screenStore.screens[who] = object : Screen(who) {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { got.add("$who $requestCode $resultCode ${data?.action}") }
        }
        // The last entry is the most recent launch, so the first result goes to b.
        m.launchedScreens.add(LaunchedScreen("a", 1)); m.launchedScreens.add(LaunchedScreen("b", 2))
        val d = TaggedDelegate(m)
        d.onActivityResultDelivered(activityresult.ResultData(-1, Intent("x")))
        // No screen in the store has the who "gone".
        m.launchedScreens.add(LaunchedScreen("gone", 3))
        // Of these three results, the first meets "gone" and the third finds no launch left; both
        // are logged under FragmentManager, and only a receives the second.
        repeat(3) { d.onActivityResultDelivered(activityresult.ResultData(0, null)) }
        assertEquals(listOf("b 2 -1 x", "a 1 0 null"), got)
        assertEquals(2, ShadowLog.getLogsForTag("FragmentManager").size)
    }

    @Test
    fun refreshFragmentsRunsQueuedActionsOnce() {
        val m = ScreenManager()
        val order = ArrayList<Int>()
        m.pendingActions.add(Runnable { order.add(1) }); m.pendingActions.add(Runnable { order.add(2) })
        val d = TaggedDelegate(ScreenHostCallbacks(m), 0)
        // The second refresh finds the queue already empty, so each action runs exactly once.
        d.refreshFragments(); d.refreshFragments()
        assertEquals(listOf(1, 2), order)
    }

    @Test
    fun typefaceFromResourceFamily() {
        val opened = ArrayList<Int>()
        // Fails raw resource 9 and records every other id it opens.
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun openRawResource(id: Int) = if (id == 9) throw NotFoundException() else byteArrayOf(1).inputStream().also { opened.add(id) }
            override fun getResourcePackageName(id: Int) = "app"
        }
        // Style 3 is Typeface.BOLD_ITALIC. The two 700-weight italic entries tie, and only the
        // first one, id 3, is opened.
        val family = FontFamilyEntry(arrayOf(FontFileEntry("r", 400, false, 1), FontFileEntry("b", 600, false, 2), FontFileEntry("bi", 700, true, 3), FontFileEntry("bi2", 700, true, 4)))
        val t = TypefaceHelper.impl.createTypeface(app, family, res, 3)
        assertEquals(listOf(3), opened)
        // The typeface is cached under "app-bi-0-3-3".
        assertSame(t, TypefaceHelper.typefaceCache[TypefaceHelper.cacheKey(res, 3, "bi", 0, 3)])
        // The helper's map ties the new typeface to its family.
        assertEquals(true, (TypefaceHelper.impl.delegate as Map<*, *>).containsValue(family))
        // The temporary font file is removed from the cache folder once the typeface is built.
        assertEquals(0, app.cacheDir.list()!!.size)
        // An empty family and a family whose only resource cannot be opened both give null.
        assertNull(TypefaceHelper.impl.createTypeface(app, FontFamilyEntry(arrayOf()), res, 0))
        assertNull(TypefaceHelper.impl.createTypeface(app, FontFamilyEntry(arrayOf(FontFileEntry("x", 400, false, 9))), res, 0))
    }

    @Test
    fun typefaceFromFontSources() {
        val font = File(app.filesDir, "r.ttf").apply { writeBytes(byteArrayOf(1)) }
        val sources = arrayOf(FontSource(Uri.fromFile(font), 400, false), FontSource(Uri.fromFile(File(app.filesDir, "none")), 700, false))
        // Style 0 picks the 400-weight source, whose file exists.
        assertNotNull(TypefaceHelper.impl.createFromFontSources(app, sources, 0))
        // Style 1 asks for bold, whose closest source is the missing file, so there is no
        // typeface.
        assertNull(TypefaceHelper.impl.createFromFontSources(app, sources, 1))
        assertNull(TypefaceHelper.impl.createFromFontSources(app, arrayOf(), 0))
        // No temporary copy is left behind in either case.
        assertEquals(0, app.cacheDir.list()!!.size)
    }

    @Test
    fun viewStateMachine() {
        // A fresh machine starts in the shared InitialState.
        val d = TaggedDelegate(5)
        assertSame(InitialState.INSTANCE, d.state)
        // Each pair gives the state to offer and the state expected afterwards, null meaning
        // unchanged. A second state of priority 3, and anything offered after TerminalState, is
        // refused.
        for ((next, want) in listOf(IdleState().let { it to it }, ActiveState(3).let { it to it }, ActiveState(3) to null, ActiveState(4).let { it to it }, TerminalState().let { it to it }, ActiveState(9) to null)) {
            val before = d.state
            d.updateState(next)
            assertSame(want ?: before, d.state)
        }
        val odd = TaggedDelegate(5)
        // After an update with a ViewState subclass the machine has no branch for, the next update
        // throws.
        odd.updateState(object : ViewState(1) {})
        assertThrows(UnmatchedBranchException::class.java) { odd.updateState(IdleState()) }
    }

    @Test
    fun windowLayoutListenerOnExtension() {
        val ext = Extension()
        val got = ArrayList<Any?>()
        val other = Consumer<Any?> { }
        // other goes first, so the proxy lands at index 1 and the removal can be seen to leave
        // other in place.
        ext.listeners.add(other)
        val sub = TaggedDelegate(javaClass.classLoader!!).registerWindowLayoutListener(ext, ClassReference(String::class.java), Activity(), object : LayoutConsumer {
            override fun accept(value: Any?) { got.add(value) }
        })
        val proxy = ext.listeners[1]
        proxy.accept("info")
        assertEquals(listOf("info"), got)
        // The proxy was made for String, so an Int fails the cast.
        assertThrows(ClassCastException::class.java) { proxy.accept(1) }
        sub.unsubscribe()
        // Unsubscribing removes only the proxy that was added.
        assertEquals(listOf(other), ext.listeners)
    }

    @Test
    fun consentFromSingleChar() {
        // Only the exact one-character strings "0" and "1" map to a status; empty, null, unknown
        // and longer strings stay uninitialized.
        mapOf("0" to DENIED, "1" to GRANTED, "x" to UNINITIALIZED, "" to UNINITIALIZED, null to UNINITIALIZED, "01" to UNINITIALIZED)
            .forEach { (s, want) -> assertEquals(want, TaggedDelegate.forSingleChar(s).delegate) }
    }
}
