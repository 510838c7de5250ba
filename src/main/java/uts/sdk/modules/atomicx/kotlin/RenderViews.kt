/*
 * Provides native views for the hybrid components. Each one holds a view from the call, live, room
 * or camera test layer and turns properties set from JS, often a UTSJSONObject map, into that
 * view's setters through entries and byName. The live and room views rebuild their children on
 * every change and track the remote streams they started, stopping them when replaced or when the
 * view leaves the window. Both listen to the shared engine only while attached. The camera test
 * view registers itself under its view ID with CameraTestViewManager.
 */
package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import android.graphics.Outline
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.dcloud.uts.UTSJSONObject
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatRegion
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import io.trtc.tuikit.atomicxcore.api.view.CallLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.hybridapi.api.CameraTestViewManager
import io.trtc.tuikit.atomicxcore.impl.live.LayoutTemplate
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.BattleWidgetsLayerView
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.TemplateView
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.isFillScreenTemplate
import io.trtc.tuikit.atomicxcore.impl.view.room.VideoStreamManager

/** A JS object's keys and text values. */
private fun entries(value: Any): Map<String, String> =
    (value as? UTSJSONObject)?.toMap().orEmpty().mapValues { it.value.toString() }

/** The keys that name an enum constant, by name in any case, given as the constants of that enum. */
private inline fun <reified E : Enum<E>> byName(value: Any): Map<E, String> =
    entries(value).mapNotNull { (key, path) -> enumValues<E>().firstOrNull { it.name.equals(key, true) }?.let { it to path } }.toMap()

/** The call component's view: a CallCoreView of the current call. */
class CallRenderView(context: Context) : FrameLayout(context) {
    // Created once with the view and kept for its whole life; the setters below only forward to
    // it.
    val callCoreView = CallCoreView(context).also { addView(it) }

    /** "Float", "Grid" or "Pip". */
    var layoutTemplate: String = ""
        set(value) {
            field = value
            // A value that names no CallLayoutTemplate, in any letter case, is stored but leaves
            // the view's template unchanged.
            CallLayoutTemplate.entries.firstOrNull { it.name.equals(value, true) }?.let { callCoreView.setLayoutTemplate(it) }
        }

    var waitingAnimation: String = ""
        set(value) {
            field = value
            callCoreView.setWaitingAnimation(value)
        }

    /** {level name: icon path}, such as {"Low": "/icons/low.png"}. */
    var volumeLevelIcons: Any = UTSJSONObject()
        set(value) {
            field = value
            // Keys that match no VolumeLevel name, ignoring case, are dropped; values are passed
            // as text.
            callCoreView.setVolumeLevelIcons(byName<VolumeLevel>(value))
        }

    /** {quality name: icon path}, such as {"BAD": "/icons/bad.png"}. */
    var networkQualityIcons: Any = UTSJSONObject()
        set(value) {
            field = value
            callCoreView.setNetworkQualityIcons(byName<NetworkQuality>(value))
        }

    /** {user ID: avatar path or URL}. */
    var participantAvatars: Any = UTSJSONObject()
        set(value) {
            field = value
            // Passed through as a text map with no key check; anything other than a UTSJSONObject
            // gives an empty map.
            callCoreView.setParticipantAvatars(entries(value))
        }
}

/**
 * The live component's view: a video view per seat of the live's layout, laid out by the
 * TemplateView, and over a fill-screen template the layer for its widgets. "PLAY_VIEW" plays every
 * seat's stream; a pusher's view previews the local camera in its own seat.
 */
class LiveRenderView(context: Context) : FrameLayout(context) {
    /**
     * Empty means no live, in which case render shows nothing and stops every stream.
     */
    private var liveID = ""
    /**
     * Any value other than PLAY_VIEW turns the local user's seat into a camera preview.
     */
    private var viewType = "PLAY_VIEW"
    private var templateView: TemplateView? = null
    private var widgetsLayer: BattleWidgetsLayerView? = null
    private val engine = TUIRoomEngine.sharedInstance()

    /** The remote streams that render started, by user ID. */
    private val playing = HashMap<String, TUIVideoView>()
    /**
     * Re-renders only for this view's live; layout changes of other lives are ignored.
     */
    private val observer = object : TUIRoomObserver() {
        override fun onLiveLayoutChanged(roomId: String) {
            if (roomId == liveID) render()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached, so a detached view does not rebuild on layout changes.
        engine.addObserver(observer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        engine.removeObserver(observer)
        // An empty keep set stops every remote stream this view started.
        stopPlaying(emptySet())
    }

    /** Stops the remote streams that render started, but those of the users in keep. */
    private fun stopPlaying(keep: Set<String>) {
        // filterKeys makes a copy before retainAll runs, so the map is not changed while it is
        // being iterated.
        playing.filterKeys { it !in keep }.forEach { (userID, view) -> VideoStreamManager.shared.stopPlayRemoteVideo(userID, view, true) }
        playing.keys.retainAll(keep)
    }

    fun updateRenderView(liveID: Any) {
        this.liveID = liveID.toString()
        render()
    }

    fun updateViewType(viewType: String) {
        this.viewType = viewType
        render()
    }

    private fun render() {
        // Every render starts from scratch: all children are removed, so earlier video views are
        // dropped even for users who are still seated.
        removeAllViews()
        templateView = null
        widgetsLayer = null
        if (liveID.isEmpty()) return stopPlaying(emptySet())
        val layout = engine.getLiveLayout(liveID)
        // Seats are numbered by their position in the engine's layout; each keeps its region and
        // occupant.
        val template = LayoutTemplate(
            LiveCanvas(layout.canvasWidth, layout.canvasHeight, layout.templateId),
            layout.seats.mapIndexed { i, seat ->
                SeatInfo(i, SeatRegion(seat.x, seat.y, seat.width, seat.height), LiveUserInfo(seat.userId, seat.userName))
            }
        )
        val self = TUIRoomEngine.getSelfInfo().userId
        val played = HashMap<String, TUIVideoView>()
        templateView = TemplateView(context, liveID).also { view ->
            view.template = template
            template.seats.forEach { seat ->
                val video = TUIVideoView(context).apply { tag = seat }
                // Every seat gets a video view tagged with its SeatInfo, even an empty seat; only
                // occupied seats get a stream.
                view.addView(video)
                val userID = seat.userInfo.userID
                // The local user is previewed from the camera only outside PLAY_VIEW; in PLAY_VIEW
                // their seat is played like anyone else's.
                if (userID == self && viewType != "PLAY_VIEW") {
                    engine.setLocalVideoView(video)
                } else if (userID.isNotEmpty()) {
                    VideoStreamManager.shared.startPlayRemoteVideo(userID, video)
                    played[userID] = video
                }
            }
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        // Stops streams of users no longer seated, then records this render's views: going from
        // seats A,B to B,C stops A only, and B's entry now points at its new view.
        stopPlaying(played.keys)
        playing.putAll(played)
        // The widgets layer is added after the template view, so it sits above the videos.
        if (template.canvas.isFillScreenTemplate()) {
            widgetsLayer = BattleWidgetsLayerView(context, liveID).also { layer ->
                layer.template = template
                val widgets = FrameLayout(context)
                layer.layoutFillScreen(widgets, template, update = false)
                layer.fillScreenView = widgets
                addView(layer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        }
    }
}

/** The room component's view: each participant's video with its name and its role's icon. */
class RoomRenderView(context: Context) : LinearLayout(context) {
    private val engine = TUIRoomEngine.sharedInstance()
    private val observer = object : TUIRoomObserver() {
        override fun onRemoteUserEnterRoom(roomId: String, userInfo: TUIRoomDefine.UserInfo) = refresh(roomId)

        override fun onRemoteUserLeaveRoom(roomId: String, userInfo: TUIRoomDefine.UserInfo) = refresh(roomId)
    }
    /**
     * Holds remote users' video views in insertion order; the local user is never stored here,
     * since that view goes to setLocalVideoView.
     */
    private val views = LinkedHashMap<String, TUIVideoView>()

    var roomID: String = ""
        set(value) {
            field = value
            // The new value equals roomID at this point, so refresh passes its guard.
            refresh(value)
        }

    /** RoomType's value. */
    var roomType: Number = 1

    /** {role name: icon path}, such as {"ROOM_OWNER": "/icons/owner.png"}. */
    var icons: Any = UTSJSONObject()
        set(value) {
            field = value
            // Rebuilds every tile so the new role icons appear.
            refresh(roomID)
        }

    init {
        orientation = VERTICAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        engine.addObserver(observer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        engine.removeObserver(observer)
        stopPlaying()
        // Also unbinds the local camera preview that refresh may have set.
        engine.setLocalVideoView(null)
    }

    /** Stops and unbinds the remote streams that refresh started. */
    private fun stopPlaying() {
        views.forEach { (userID, view) -> VideoStreamManager.shared.stopPlayRemoteVideo(userID, view, true) }
        views.clear()
    }

    private fun refresh(roomId: String) {
        // Events for other rooms are ignored.
        if (roomId != roomID) return
        // Tears down old streams and tiles before the asynchronous user list arrives, so the view
        // stays empty in between.
        stopPlaying()
        removeAllViews()
        if (roomID.isEmpty()) return
        val roleIcons = byName<TUIRoomDefine.Role>(icons)
        // Fetches the list from sequence 0; tiles are added only when onSuccess runs.
        engine.getUserList(roomID, 0, object : TUIRoomDefine.GetUserListCallback {
            override fun onSuccess(result: TUIRoomDefine.UserListResult) = result.userInfoList.forEach { user ->
                val video = TUIVideoView(context)
                val tile = FrameLayout(context).apply { tag = user.userId }
                tile.addView(video)
                tile.addView(LinearLayout(context).apply {
                    addView(TextView(context).apply { text = user.userName.ifEmpty { user.userId } })
                    // Only a role listed in icons gets an image, decoded from a file path; a path
                    // that can't be decoded gives a null bitmap.
                    roleIcons[user.userRole]?.let { path -> addView(ImageView(context).apply { setImageBitmap(BitmapFactory.decodeFile(path)) }) }
                })
                // Height 0 with weight 1 splits the height evenly, so three users get a third
                // each.
                addView(tile, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
                // The local user's tile shows the camera preview; every other user is played and
                // tracked in views so stopPlaying can end the stream.
                if (user.userId == TUIRoomEngine.getSelfInfo().userId) {
                    engine.setLocalVideoView(video)
                } else {
                    views[user.userId] = video
                    VideoStreamManager.shared.startPlayRemoteVideo(user.userId, video)
                }
            }

            // On failure the view stays empty and only a log line records it.
            override fun onError(error: com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Error, message: String) =
                Logger.e("room $roomID users: $error $message")
        })
    }
}

/** The camera test component's view, found by its view ID, with rounded corners. */
class CameraTestRenderView(context: Context) : CameraView(context) {
    var viewID: String = ""
        set(value) {
            // Drops the old registration first, so the view is registered under at most one ID.
            CameraTestViewManager.unregister(field)
            field = value
            // An empty ID only unregisters.
            if (value.isNotEmpty()) CameraTestViewManager.register(value, this)
        }

    /** In dp. */
    var cornerRadius: Number = 0
        set(value) {
            field = value
            // Converts dp to pixels: 8 at density 3.0 gives a 24 px radius.
            val radius = value.toFloat() * resources.displayMetrics.density
            outlineProvider = object : ViewOutlineProvider() {
                // Reads the view's size on each outline query, so the rounding follows later
                // resizes.
                override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
            // Clipping is on only for a positive radius; a radius of 0 leaves square corners.
            clipToOutline = radius > 0
        }
}
