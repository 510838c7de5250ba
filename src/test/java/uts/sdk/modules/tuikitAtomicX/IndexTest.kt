/*
 * Robolectric tests that JS-facing functions reach their targets: hybrid-bridge listeners and API
 * calls, playback quality, screen share, call-engine settings, reports, the foreground service,
 * vibration and the engine bridge's JS observers. Each test resets the chat and engine stubs, adds
 * bob and logs ann in. It then makes ...ByJs calls whose queued work runs at idle(). Results are
 * read from the recording callbacks and from what EngineServer and V2TIMManager recorded.
 */
package uts.sdk.modules.tuikitAtomicX

import android.app.Activity
import android.content.Context
import android.os.Vibrator
import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.login
import io.trtc.tuikit.atomicxcore.recordingCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    private val app = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<List<Any?>>()

    private fun callback(tag: String) = recordingCallback(calls, tag)

    @Before
    fun setUp() {
        UTSAndroid.setHostContext(app, Robolectric.buildActivity(Activity::class.java).setup().get())
        ChatServer.reset()
        EngineServer.reset()
        ChatServer.addUser("bob", "Bob", null)
        login("ann")
    }

    /**
     * Every listener shares store, name and createStoreParams and differs only in listenerID. This
     * lets the removal of one ID be checked against the other.
     */
    private fun listenerOptions(listenerID: String) = HybridListenerOptionsJSONObject(
        store = "MessageListStore", name = "messageList", listenerID = listenerID, params = _uO("createStoreParams" to "c2c_bob")
    )

    @Test
    fun hybridCallsAndListenersReachTheBridgeAndShareAKey() {
        addListenerByJs(listenerOptions("a"), callback("a"))
        addListenerByJs(listenerOptions("b"), callback("b"))
        idle()
        ChatServer.sendMessage("bob", "ann", null, V2TIMManager.getMessageManager().createTextMessage("hi"))
        callAPIByJs("""{"api":"loadMessages","store":"MessageListStore","createStoreParams":"c2c_bob","params":{}}""", callback("api"))
        idle()
        assertTrue(calls.any { it[0] == "api" && (it[1] as String).contains("\"code\":0") })
        assertTrue(calls.any { it[0] == "a" && (it[1] as String).contains("hi") })
        assertTrue(calls.any { it[0] == "b" && (it[1] as String).contains("hi") })

        // Removing "a" must leave "b" receiving, even though both share the key. Once "b" is
        // removed too, a new message reaches no callback at all.
        removeListenerByJs(listenerOptions("a"))
        idle()
        calls.clear()
        ChatServer.sendMessage("bob", "ann", null, V2TIMManager.getMessageManager().createTextMessage("again"))
        idle()
        assertEquals(listOf("b"), calls.map { it[0] }.distinct())
        removeListenerByJs(listenerOptions("b"))
        idle()
        calls.clear()
        ChatServer.sendMessage("bob", "ann", null, V2TIMManager.getMessageManager().createTextMessage("gone"))
        idle()
        assertEquals(emptyList<Any>(), calls)

        // Screen share is read back from EngineServer.devices. Starting sets both screen and
        // system-audio sharing, while stopping is checked through system audio only.
        callAPIByJs("""{"api":"startScreenShare"}""", callback("share"))
        idle()
        assertTrue(EngineServer.devices.systemAudioSharing && EngineServer.devices.screenSharing)
        callAPIByJs("""{"api":"stopScreenShare"}""", callback("share"))
        idle()
        assertFalse(EngineServer.devices.systemAudioSharing)
    }

    @Test
    fun playbackQualityGoesThroughTheExperimentalApi() {
        // The live's qualities are seeded on the engine side, so the query has 1080 and 720 to
        // return, in that order.
        EngineServer.room("live1").playbackQualities.addAll(listOf(1080, 720))
        enableMultiPlaybackQualityByJs(true)
        queryPlaybackQualityListByJs("live1", callback("qualities"))
        switchPlaybackQualityByJs(720, false)
        idle()
        // Only the query answers through a callback. The enable and switch calls are checked
        // through the experimental JSON the engine recorded.
        assertEquals("""{"api":"queryPlaybackQualityList","code":0,"data":[1080,720]}""", calls.single()[1])
        val sent = EngineServer.calls.experimentalCalls
        assertTrue(sent.any { it.contains("enableMultiPlaybackQuality") && it.contains("true") })
        assertTrue(sent.any { it.contains("switchPlaybackQuality") && it.contains("720") })
    }

    @Test
    fun foregroundServicesStartAndStopWithTheirNotification() {
        startForegroundServiceByJs()
        startAudioForegroundServiceByJs()
        idle()
        val started = shadowOf(app)
        // Two starts are recorded in order: the first is the plain service, and the second carries
        // EXTRA_AUDIO_ONLY set to true.
        val first = started.nextStartedService
        assertEquals(AtomicXForegroundService::class.java.name, first.component!!.className)
        assertTrue(started.nextStartedService.getBooleanExtra(AtomicXForegroundService.EXTRA_AUDIO_ONLY, false))
        // The service is built from the first intent and given a start command so that it posts
        // the foreground notification whose title is checked.
        val service = Robolectric.buildService(AtomicXForegroundService::class.java, first).create().startCommand(0, 1).get()
        assertEquals("Call in progress", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        stopForegroundServiceByJs()
        idle()
        assertEquals(AtomicXForegroundService::class.java.name, started.nextStoppedService.component!!.className)
    }

    @Test
    fun reportsReachTheEnginesAndTheChatSdk() {
        reportUIPlatformByJs()
        reportSceneByJs("CHAT_INVOKE_ROOM")
        reportMetricsByJs("ROOM_STATE")
        reportMetricsByJs("NOT_A_METRIC")
        idle()
        val chat = V2TIMManager.getInstance().experimentalCalls
        assertTrue(chat.any { it.startsWith("reportTUIFeatureUsage") && it.contains("1302") })
        assertTrue(chat.any { it.contains("\"UIComponentType\":1201") })
        assertTrue(EngineServer.calls.experimentalCalls.any { it.contains("setUIPlatform") && it.contains("52") })
        val before = chat.size
        // Unlike the unknown metric above, which ran through idle() without an error, an unknown
        // scene surfaces as an exception when the queued work runs. Nothing further reaches the
        // chat SDK's recorded calls.
        reportSceneByJs("NOT_A_SCENE")
        val failure = runCatching { idle() }.exceptionOrNull()
        assertTrue(failure != null)
        assertEquals(before, chat.size)
    }

    @Test
    fun frameworksVibrationAndTheCallEngineReachTheirTargets() {
        // Two framework settings are sent. The argument 17 and setFrameworkByJs's own component 21
        // each show up as a separate setFramework call.
        setCallFrameworkByJs(17)
        setFrameworkByJs()
        initCallEngineByJs(1400000001, "ann", "sig")
        setVirtualBackgroundByJs(true)
        enableMultiDeviceAbilityByJs(true)
        startVibratingByJs()
        idle()
        val sent = EngineServer.calls.experimentalCalls
        assertTrue(sent.any { it.contains("setFramework") && it.contains("\"component\":17") })
        assertTrue(sent.any { it.contains("setFramework") && it.contains("\"component\":21") })
        // setVirtualBackground(true) is expected to reach the engine as blur level 3, and the
        // multi-device switch as true.
        assertEquals(listOf("ann", 3, true), listOf(EngineServer.calls.loginUser, EngineServer.calls.blurLevel, EngineServer.calls.multiDevice))
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        assertTrue(vibrator.isVibrating)
        stopVibratingByJs()
        idle()
        assertFalse(vibrator.isVibrating)
        assertEquals("[]", fetchLogFileListByJs())
    }

    @Test
    fun engineBridgeEventsFanOutToEveryJsObserver() {
        addEngineBridgeObserverByJs("one", callback("one"))
        addEngineBridgeObserverByJs("two", callback("two"))
        idle()
        // Bob's application to open his camera (not an invitation) is what the bridge reports as
        // roomParticipantListener.onDeviceRequestReceived.
        EngineServer.receiveRequest("bob", "Bob", TUIRoomDefine.MediaDevice.CAMERA, false)
        invokeEngineBridgeApiByJs("getScheduledRoomList", "{}", callback("api"))
        idle()
        // Each observer gets the event in the order the observers were added, with the event name
        // as the callback's first argument.
        assertEquals(listOf("one", "two"), calls.filter { it[1] == "roomParticipantListener.onDeviceRequestReceived" }.map { it[0] })
        assertEquals(0, calls.single { it[0] == "api" }[1])
        removeEngineBridgeObserverByJs("one")
        removeEngineBridgeObserverByJs("two")
        idle()
    }
}
