/*
 * Tests CallCoreView against EngineServer and ChatServer. The tests cover which layout opens for
 * one or several invitees, how templates switch, and what each participant tile shows. They also
 * cover how the float view's small window swaps and stays bounded when dragged, and how an avatar
 * URL is downloaded. Each test sets the view as the activity's content and drains the main looper,
 * because store updates arrive as posted work. setUp resets both servers, references
 * CallStore.shared, ends any call, then adds three users and logs in ann.
 */
package io.trtc.tuikit.atomicxcore.api.view

import android.app.Activity
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.imsdk.v2.ChatServer
import io.trtc.tuikit.atomicxcore.Completion
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView
import io.trtc.tuikit.atomicxcore.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CallCoreViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        ChatServer.reset()
        EngineServer.reset()
        CallStore.shared
        EngineServer.endCall()
        listOf("ann" to "Ann", "bob" to "Bob", "cid" to "Cid").forEach { (id, name) -> ChatServer.addUser(id, name, null) }
        login("ann")
    }

    private fun show(view: View) = view.also { activity.setContentView(it); idle() }

    /**
     * Walks the tree depth first, so tiles come back in child order; the children of a
     * CallParticipantView are not searched.
     */
    private fun tiles(view: View): List<CallParticipantView> = when (view) {
        is CallParticipantView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { tiles(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The tile's pieces, in the order CallParticipantView stacks them. */
    private fun parts(tile: CallParticipantView) = (tile.getChildAt(0) as ViewGroup).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    /**
     * Returns the path of a temp file holding a 4x4 PNG, since the icon maps take file paths.
     */
    private fun icon(name: String) = File.createTempFile(name, ".png").apply {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        writeBytes(out.toByteArray())
    }.path

    @Test
    fun oneInviteeOpensFloatAndSeveralOpenTheGridKeepingAvatarsAcrossLayouts() {
        EngineServer.receiveCall("bob", listOf("ann"), TUICommonDefine.MediaType.Audio)
        val single = show(CallCoreView(activity)) as CallCoreView
        assertNotNull(single.callFloatView)
        assertNull(single.callGridView)

        EngineServer.receiveCall("bob", listOf("ann", "cid"), TUICommonDefine.MediaType.Video)
        // Records each template the view asks the adapter to build an overlay for.
        val overlays = mutableListOf<CallLayoutTemplate>()
        val group = CallCoreView(activity).apply {
            callViewAdapter = object : CallViewAdapter {
                override fun onCreateOverlayView(layout: CallLayoutTemplate) = View(activity).also { overlays.add(layout) }
            }
        }
        show(group)
        assertNotNull(group.callGridView)
        // The caller comes first, then the invitees in invite order.
        assertEquals(listOf("bob", "ann", "cid"), tiles(group).map { it.participantId })

        val avatars = mapOf("bob" to "/avatars/bob.png")
        val volume = mapOf(VolumeLevel.High to icon("high"))
        group.setParticipantAvatars(avatars)
        group.setVolumeLevelIcons(volume)
        group.setNetworkQualityIcons(mapOf(NetworkQuality.BAD to icon("bad")))
        // In a three-person call, a switch to Float is ignored and the template stays Grid.
        group.setLayoutTemplate(CallLayoutTemplate.Float)
        assertEquals(CallLayoutTemplate.Grid, group.currentLayoutTemplate)
        // Pip takes effect after idle and shows two tiles, bob and ann.
        group.setLayoutTemplate(CallLayoutTemplate.Pip)
        idle()
        assertEquals(CallLayoutTemplate.Pip, group.currentLayoutTemplate)
        assertEquals(listOf("bob", "ann"), tiles(group).map { it.participantId })
        // Avatars and icons set before the switch carry over to the new layout.
        assertEquals(avatars, group.avatarsPath)
        // One overlay is requested per layout built, Grid then Pip, and none for the ignored
        // Float.
        assertEquals(listOf(CallLayoutTemplate.Grid, CallLayoutTemplate.Pip), overlays)
        EngineServer.reportVolumes(mapOf("bob" to 60))
        EngineServer.reportCallNetworkQuality("bob", TUICommonDefine.NetworkQuality.BAD)
        idle()
        // Slots 5 and 6 hold the volume and network icons, each shown only when its level has an
        // icon set. Here bob's volume of 60 falls on High, the one volume icon given.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), parts(tiles(group)[0]).slice(5..6).map { it.visibility })
    }

    @Test
    fun aTileShowsNameAvatarVolumeNetworkAndVideo() {
        EngineServer.receiveCall("bob", listOf("ann", "cid"), TUICommonDefine.MediaType.Video)
        val view = show(CallCoreView(activity).apply { setNetworkQualityIcons(mapOf(NetworkQuality.BAD to icon("bad"))) }) as CallCoreView
        view.setVolumeLevelIcons(mapOf(VolumeLevel.Peak to icon("peak")))
        EngineServer.joinCall("ann")
        EngineServer.reportVolumes(mapOf("bob" to 90, "cid" to 5))
        EngineServer.reportCallNetworkQuality("bob", TUICommonDefine.NetworkQuality.BAD)
        idle()
        // The destructuring depends on the tile order bob, ann, cid.
        val (bob, ann, cid) = tiles(view)
        val bobParts = parts(bob)
        assertEquals("Bob", (bobParts[4] as TextView).text.toString())
        // Slot 4 is the name, slot 2 the avatar, and slot 1 the video view; with no video, bob's
        // avatar shows.
        assertEquals(View.VISIBLE, bobParts[2].visibility)
        // bob at 90 matches the Peak icon and reports BAD. cid at 5 has no matching icon and no
        // quality report, so both of its slots stay gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(bobParts[5].visibility, bobParts[6].visibility))
        assertEquals(listOf(View.GONE, View.GONE), listOf(parts(cid)[5].visibility, parts(cid)[6].visibility))
        // A remote tile holds the engine's view for that user and the local tile holds the local
        // view, compared by identity.
        assertSame(EngineServer.calls.remoteViews["bob"], bobParts[1])
        assertSame(EngineServer.calls.localView, parts(ann)[1])

        // Opening the camera shows ann's video and hides her avatar. bob's video stays hidden
        // until the engine reports it available.
        DeviceStore.shared().openLocalCamera(true, Completion())
        idle()
        assertEquals(View.VISIBLE, parts(ann)[1].visibility)
        assertEquals(View.GONE, parts(ann)[2].visibility)
        assertEquals(View.GONE, bobParts[1].visibility)
        EngineServer.setVideoAvailable("bob", true)
        idle()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(bobParts[1].visibility, parts(cid)[1].visibility))
        // DeviceStore is shared, so its camera state is reset for later tests.
        DeviceStore.shared().reset()
    }

    @Test
    fun theSmallWindowSwapsOnEveryTapAndStaysInsideWhenDragged() {
        EngineServer.receiveCall("bob", listOf("ann"), TUICommonDefine.MediaType.Video)
        val float = (show(CallCoreView(activity)) as CallCoreView).callFloatView!!
        EngineServer.joinCall("ann")
        idle()
        // Child 0 of the float view is the big window and child 1 the small one, which receives
        // the touches.
        val (big, small) = listOf(float.getChildAt(0) as ViewGroup, float.getChildAt(1) as ViewGroup)
        fun touch(action: Int, x: Float, y: Float) = small.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        // Each tap is a down and an up at one point. Advancing the looper a second lets delayed
        // work run before the big window's participant is read.
        val inBig = (1..2).map {
            touch(MotionEvent.ACTION_DOWN, 10f, 10f)
            touch(MotionEvent.ACTION_UP, 10f, 10f)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            (big.getChildAt(0) as CallParticipantView).participantId
        }
        // The big window alternates ann, then bob, so every tap swaps and not only the first.
        assertEquals(listOf("ann", "bob"), inBig)

        // A drag from 300,300 through 200,200 to -5000,-5000 goes far out of bounds, and the
        // window is clamped to the corner at 0,0.
        touch(MotionEvent.ACTION_DOWN, 300f, 300f)
        listOf(200f, -5000f).forEach { touch(MotionEvent.ACTION_MOVE, it, it) }
        assertEquals(listOf(0f, 0f), listOf(small.x, small.y))
    }

    @Test
    fun anAvatarUrlLoadsThroughTheCacheAndDownloader() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/cid.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
        server.start()
        try {
            ChatServer.addUser("cid", "Cid", "http://127.0.0.1:${server.address.port}/cid.png")
            EngineServer.receiveCall("cid", listOf("ann", "bob"), TUICommonDefine.MediaType.Audio)
            val view = show(CallCoreView(activity)) as CallCoreView
            val avatar = tiles(view).first { it.participantId == "cid" }.let { parts(it)[2] as ImageView }
            val placeholder = CallCoreView.getDefaultAvatarImage()
            // Polls up to 300 times, about three seconds, idling and sleeping 10 ms each time,
            // until the drawable's width differs from the placeholder's.
            repeat(300) { if (avatar.drawable?.intrinsicWidth != placeholder.intrinsicWidth) return@repeat; idle(); Thread.sleep(10) }
            assertNotEquals(placeholder.intrinsicWidth, avatar.drawable.intrinsicWidth)
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0)
        }
    }
}
