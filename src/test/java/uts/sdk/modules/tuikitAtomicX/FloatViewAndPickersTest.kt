/*
 * Robolectric tests of the JS-facing float-window and album-picker functions, with a set-up
 * Activity as the UTS host. Every callback made by callback(tag) appends to the shared calls list,
 * and the assertions read each entry as the tag followed by the callback's arguments. Results are
 * checked after idle(), once the work queued by the ...ByJs calls has run. Picker answers are
 * simulated by taking the activity started for a result from the activity's shadow and dispatching
 * its request code through UTSAndroid.
 */
package uts.sdk.modules.tuikitAtomicX

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.imsdk.v2.ChatServer
import io.dcloud.uts.UTSAndroid
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.login
import io.trtc.tuikit.atomicxcore.recordingCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import uts.sdk.modules.atomicx.kotlin.FloatViewManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FloatViewAndPickersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<List<Any?>>()

    private fun callback(tag: String) = recordingCallback(calls, tag)

    @Before
    fun setUp() {
        UTSAndroid.setHostContext(RuntimeEnvironment.getApplication(), activity)
        ChatServer.reset()
        login("ann")
        // The store is touched so that it exists before endCall, which reaches only observers
        // already registered with the call engine. Ending the call leaves no ringing call from an
        // earlier test.
        CallStore.shared
        EngineServer.endCall()
    }

    /**
     * Each call makes a new temp file holding text and returns its file Uri, so a copy made by a
     * picker can be matched by reading its text back.
     */
    private fun file(text: String) = Uri.fromFile(File.createTempFile("pick", ".png").apply { writeText(text) })

    private fun pickerResult(resultCode: Int, data: Intent?) {
        // Consumes the next activity started for a result, so a picker must have been started
        // first, and each picker call needs its own pickerResult.
        val request = shadowOf(activity).nextStartedActivityForResult
        UTSAndroid.dispatchActivityResult(request.requestCode, resultCode, data)
    }

    @Test
    fun theFloatWindowShowsTheCallOrSaysWhyNot() {
        // The permission check must come before the call check. Without overlay permission the
        // error is ERR_NO_OVERLAY_PERMISSION, and only with permission and no ringing call does
        // ERR_NO_CALL come back.
        ShadowSettings.setCanDrawOverlays(false)
        startFloatViewByJs("{}", callback("start"))
        idle()
        ShadowSettings.setCanDrawOverlays(true)
        startFloatViewByJs("{}", callback("start"))
        idle()
        assertEquals(listOf(FloatViewManager.ERR_NO_OVERLAY_PERMISSION, FloatViewManager.ERR_NO_CALL), calls.map { it[1] })

        EngineServer.receiveCall("bob", listOf("ann"), TUICommonDefine.MediaType.Audio)
        startFloatViewByJs("""{"x":10,"y":20,"width":300,"height":400}""", callback("start"))
        addFloatViewListenerByJs(callback("click"))
        idle()
        assertEquals(listOf("start", 0, "success"), calls.last())
        val window = FloatViewManager.floatView!!
        val params = window.layoutParams as WindowManager.LayoutParams
        assertEquals(listOf(10, 20, 300, 400), listOf(params.x, params.y, params.width, params.height))
        assertTrue((window as android.view.ViewGroup).getChildAt(0) is CallCoreView)
        // One click is made with the listener in place and one after its removal, with no idle()
        // between them. A single "click" entry therefore shows that removal takes effect at once.
        window.performClick()
        removeFloatViewListenerByJs()
        window.performClick()
        assertEquals(1, calls.count { it[0] == "click" })
        stopFloatViewByJs()
        idle()
        assertNull(FloatViewManager.floatView)
        assertNull(window.parent)
    }

    @Test
    fun theAlbumPickerCopiesThePickedFiles() {
        showAlbumPickerByJs("""{"mediaType":"image","maxCount":2}""", "{}", "s1",
            callback("confirm"), callback("processing"), callback("processed"), callback("cancel"))
        // peek leaves the request queued, so pickerResult can still take it and answer with its
        // request code.
        val request = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals("image/*", request.type)
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val clip = ClipData.newRawUri("", file("one")).apply { addItem(ClipData.Item(file("two"))) }
        pickerResult(Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertEquals(listOf("processing", "processing", "processed", "confirm"), calls.map { it[0] })
        val files = JSONObject(calls.last()[1] as String).getJSONArray("files")
        // Each returned path is a copy whose text matches its source, in pick order.
        assertEquals(listOf("one", "two"), (0 until files.length()).map { File(files.getJSONObject(it).getString("path")).readText() })
        assertEquals("image", files.getJSONObject(0).getString("type"))

        calls.clear()
        showAlbumPickerByJs("{}", "{}", "s2", callback("confirm"), callback("processing"), callback("processed"), callback("cancel"))
        pickerResult(Activity.RESULT_CANCELED, null)
        assertEquals(listOf("cancel"), calls.map { it[0] })
    }

    @Test
    fun aSingleImageIsCopiedToATempFile() {
        pickSingleImageFromAlbumByJs(callback("picked"), callback("cancel"))
        // A single pick comes back as the intent's data Uri rather than as clip data, and the
        // picked callback's argument is the path of the copy.
        pickerResult(Activity.RESULT_OK, Intent().setData(file("photo")))
        assertEquals("photo", File(calls.single()[1] as String).readText())
        pickSingleImageFromAlbumByJs(callback("picked"), callback("cancel"))
        pickerResult(Activity.RESULT_CANCELED, null)
        assertEquals("cancel", calls.last()[0])
    }
}
