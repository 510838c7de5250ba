/*
 * Mounts the uni-app call, live, room and camera-test components into a Robolectric activity. It
 * then checks the views they build against EngineServer's record of played streams and video
 * views. setUp points UTSAndroid at the activity, resets both servers and logs in as ann. It
 * touches CallStore.shared before EngineServer.endCall(), so the shared store exists when the call
 * ends. attach() mounts the component and makes it the content view. detach() removes it from its
 * parent, and several tests check that this stops every stream. Props set before attach apply at
 * mount, and props set later update the mounted view.
 */
package uts.sdk.modules.tuikitAtomicX

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.imsdk.v2.ChatServer
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import io.dcloud.uts.component.UTSComponent
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.view.CallLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.BattleWidgetsLayerView
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.TemplateView
import io.trtc.tuikit.atomicxcore.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val instance = UniSDKInstance(activity)

    @Before
    fun setUp() {
        UTSAndroid.setHostContext(activity.application, activity)
        ChatServer.reset()
        EngineServer.reset()
        login("ann")
        CallStore.shared
        EngineServer.endCall()
    }

    /**
     * idle() after setContentView lets work posted while the view attaches to the window finish
     * before assertions.
     */
    private fun <V : View> attach(component: UTSComponent<V>): V = component.mount().also { activity.setContentView(it); idle() }

    private fun detach(view: View) = (view.parent as ViewGroup).removeView(view)

    /**
     * Seats are 720x640 and stacked vertically at y = 640*i, so a third seat starts at y 1280.
     */
    private fun layout(vararg users: String) = TUIRoomDefine.LiveLayout().apply {
        templateId = 601
        users.forEachIndexed { i, user -> seats.add(TUIRoomDefine.LayoutSeat().apply { userId = user; y = 640 * i; width = 720; height = 640 }) }
    }

    @Test
    fun callComponentShowsTheCallWithItsPropsBeforeAndAfterLoad() {
        EngineServer.receiveCall("bob", listOf("ann", "cid"), TUICommonDefine.MediaType.Video)
        val component = CallCoreViewComponent(instance, AbsVContainer<ViewGroup>(), AbsComponentData<Any>())
        component.setProp("layoutTemplate", "Pip")
        // Avatars are keyed by user ID and passed as a UTS object built from pairs.
        component.setProp("participantAvatars", _uO("bob" to "/avatars/bob.png"))
        val view = attach(component)
        assertEquals(CallLayoutTemplate.Pip, view.callCoreView.currentLayoutTemplate)
        assertEquals(mapOf("bob" to "/avatars/bob.png"), view.callCoreView.avatarsPath)
        component.setProp("layoutTemplate", "Grid")
        // Unknown level keys are dropped: "low" maps to VolumeLevel.Low and "unknown" is ignored.
        component.setProp("volumeLevelIcons", _uO("low" to "/icons/low.png", "unknown" to "/x.png"))
        assertEquals(CallLayoutTemplate.Grid, view.callCoreView.currentLayoutTemplate)
        assertEquals(mapOf(VolumeLevel.Low to "/icons/low.png"), view.callCoreView.volumeLevelIconPath)
    }

    @Test
    fun liveComponentLaysOutASeatViewPerSeat() {
        EngineServer.setLiveLayout("live1", layout("ann", "bob"))
        val component = LiveCoreViewComponent(instance, AbsVContainer<ViewGroup>(), AbsComponentData<Any>())
        component.setProp("liveID", "live1")
        val view = attach(component)
        // The first child is the TemplateView with one child per layout seat, and the second is
        // the battle widgets layer. With no view type set, ann's stream is played like bob's.
        val template = view.getChildAt(0) as TemplateView
        assertEquals(2, template.childCount)
        assertTrue(view.getChildAt(1) is BattleWidgetsLayerView)
        assertEquals(setOf("ann/CAMERA_STREAM", "bob/CAMERA_STREAM"), EngineServer.devices.playing)

        // Switching to PUSH_VIEW after attach rebuilds the seats so that ann's seat shows the
        // local video view.
        component.setProp("viewType", "PUSH_VIEW")
        val seats = view.getChildAt(0) as TemplateView
        assertSame(seats.getChildAt(0), EngineServer.devices.localVideoView)
    }

    @Test
    fun liveComponentPushesWithItsFirstViewTypeAndStopsTheStreamsThatItDrops() {
        EngineServer.setLiveLayout("live9", layout("ann", "bob", "cid"))
        val component = LiveCoreViewComponent(instance, AbsVContainer<ViewGroup>(), AbsComponentData<Any>())
        component.setProp("liveID", "live9")
        component.setProp("viewType", "PUSH_VIEW")
        val view = attach(component)
        // With PUSH_VIEW set before attach, ann's seat is local and only the other users' streams
        // are played.
        assertSame((view.getChildAt(0) as TemplateView).getChildAt(0), EngineServer.devices.localVideoView)
        assertEquals(setOf("bob/CAMERA_STREAM", "cid/CAMERA_STREAM"), EngineServer.devices.playing)
        // Removing bob from the layout stops only his stream, and detaching stops the rest.
        EngineServer.setLiveLayout("live9", layout("ann", "cid"))
        assertEquals(setOf("cid/CAMERA_STREAM"), EngineServer.devices.playing)
        detach(view)
        assertEquals(emptySet<String>(), EngineServer.devices.playing)
    }

    @Test
    fun roomComponentShowsEachParticipant() {
        EngineServer.enterRoom("room1", "ann", "Ann")
        EngineServer.enterRoom("room1", "bob", "Bob")
        val component = RoomCoreViewComponent(instance, AbsVContainer<ViewGroup>(), AbsComponentData<Any>())
        component.setProp("roomID", "room1")
        val view = attach(component)
        // cid joins after attach and still gets a child view; children keep join order.
        EngineServer.enterRoom("room1", "cid", "Cid")
        assertEquals(listOf("ann", "bob", "cid"), (0 until view.childCount).map { view.getChildAt(it).tag })
        // Each participant view holds its name label at child 1, then child 0.
        val names = (0 until view.childCount).map { ((view.getChildAt(it) as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(0) as TextView }
        assertEquals(listOf("Ann", "Bob", "Cid"), names.map { it.text.toString() })
        assertTrue(EngineServer.devices.playing.containsAll(listOf("bob/CAMERA_STREAM", "cid/CAMERA_STREAM")))
        // Ann's own camera renders into a local TUIVideoView. Detaching clears played streams,
        // remote views and the local view.
        assertTrue(EngineServer.devices.localVideoView is TUIVideoView)
        detach(view)
        assertEquals(emptySet<String>(), EngineServer.devices.playing)
        assertTrue(EngineServer.devices.remoteViews.isEmpty())
        assertEquals(null, EngineServer.devices.localVideoView)
    }

    @Test
    fun cameraTestComponentIsFoundByItsViewId() {
        val component = CameraTestViewComponent(instance, AbsVContainer<ViewGroup>(), AbsComponentData<Any>())
        component.setProp("viewID", "cam1")
        val view = attach(component)
        // A nonzero corner radius turns on outline clipping.
        component.setProp("cornerRadius", 8)
        assertTrue(view.clipToOutline)
        var response = ""
        // The JS call names the camera view by its viewID prop, and the engine renders the camera
        // test into that mounted view.
        callAPIByJs("""{"api":"startCameraTest","params":{"cameraView":"cam1"}}""", object : UTSCallback() {
            override fun invoke(vararg args: Any?) {
                response = args[0] as String
            }
        })
        idle()
        assertTrue(response.contains("\"code\":0"))
        assertSame(view, EngineServer.devices.cameraTestView)
    }
}
