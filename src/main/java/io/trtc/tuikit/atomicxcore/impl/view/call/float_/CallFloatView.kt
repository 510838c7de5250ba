/*
 * Shows a compact view of a call: for audio calls the remote user's avatar and name, and for video
 * calls a full-size container plus a draggable small container holding participant views that can
 * be swapped. On attach it reads CallStore for the self id, the inviter and the first invitee,
 * builds a local and a remote CallParticipantView and lays them out for the current media type and
 * self status. It then starts main-thread coroutines that collect self info, camera status and the
 * participant list, and re-run the same layout and name refresh. Detaching cancels those
 * coroutines and empties the containers, and updateOverlayView adds an adapter-supplied overlay
 * only while the parent is a CallCoreView.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.float_

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import io.trtc.tuikit.atomicxcore.api.view.CallLayoutTemplate
import io.trtc.tuikit.atomicxcore.impl.view.call.AtomicAvatarView
import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The view has only a Context constructor, so it is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
internal class CallFloatView(context: Context) : ConstraintLayout(context) {

    /**
     * The application context is used for every child view and for dpToPx, which reads its display
     * metrics.
     */
    private val context: Context = context.applicationContext

    /**
     * Stored so that participant views created later in onAttachedToWindow receive the same map
     * that setParticipantsAvatar was given earlier.
     */
    private var participantsAvatar: Map<String, String> = emptyMap()
    private val isRtl: Boolean = context.resources.configuration.layoutDirection == android.util.LayoutDirection.RTL
    /**
     * Parent job of the three observer coroutines, so one cancel in onDetachedFromWindow stops all
     * of them.
     */
    private var observeJob: Job? = null
    /**
     * Both participant views are null until the first attach, which is why callers reach them
     * through safe calls.
     */
    private var remoteView: CallParticipantView? = null
    private var localView: CallParticipantView? = null
    /**
     * False while the remote view sits in the big container and the local view in the small one;
     * toggleVideoSwap flips it on each swap.
     */
    private var isSwapped = false

    /**
     * These views are created in initViews, which runs from init, so they exist before any other
     * method can use them.
     */
    private lateinit var bigVideoContainer: FrameLayout
    private lateinit var smallVideoContainer: FrameLayout
    private lateinit var imageAvatar: AtomicAvatarView
    private lateinit var textUserName: TextView
    private lateinit var imageBackground: ImageView
    // Single overlay view slot in the root layout
    private var overlayView: View? = null

    /**
     * At this point the view has no parent yet, so the updateOverlayView call at the end of
     * initViews returns early.
     */
    init {
        initViews()
    }


    /**
     * A view can have only one parent, so it is detached first; adding it while it is still
     * attached elsewhere would throw IllegalStateException.
     */
    private fun setupBigVideoView(participantView: CallParticipantView?) {
        if (participantView == null) return

        participantView.applyAvatarStyle(dpToPx(80f), dpToPx(80f), 12f)
        removeFromParent(participantView)
        bigVideoContainer.removeAllViews()
        bigVideoContainer.addView(participantView)
    }

    /**
     * The size is reset to 120 x 180 dp on every call, and the container is made visible because
     * the audio and waiting layouts hide it.
     */
    private fun setupSmallVideoView(participantView: CallParticipantView?) {
        if (participantView == null) return

        // Set small video layout size
        val layoutParams = smallVideoContainer.layoutParams
        layoutParams?.width = dpToPx(120f)
        layoutParams?.height = dpToPx(180f)
        smallVideoContainer.layoutParams = layoutParams

        participantView.applyAvatarStyle(dpToPx(40f), dpToPx(40f), 12f)
        removeFromParent(participantView)
        smallVideoContainer.removeAllViews()
        smallVideoContainer.addView(participantView)
        smallVideoContainer.visibility = View.VISIBLE
    }

    /**
     * Expects an active call with at least one invitee, because first() throws on an empty list.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val selfId = CallStore.shared.observerState.selfInfo.value.id
        val inviterId = CallStore.shared.observerState.activeCall.value.inviterId
        val inviteeId = CallStore.shared.observerState.activeCall.value.inviteeIds.first()
        // If self is "A", the inviter is "B" and the first invitee is "A", the remote id is "B";
        // if self is the inviter, the first invitee is taken as remote.
        val otherId = if (selfId == inviteeId) inviterId else inviteeId
        localView = CallParticipantView(context, selfId).apply {
            setParticipantsAvatar(participantsAvatar)
        }
        remoteView = CallParticipantView(context, otherId).apply {
            setParticipantsAvatar(participantsAvatar)
        }
        // Initialize UI display based on current call information
        val callMediaType = CallStore.shared.observerState.activeCall.value.mediaType
        val selfStatus = CallStore.shared.observerState.selfInfo.value.status

        // Audio calls show only the background, the avatar and the name, with both video
        // containers hidden.
        if (callMediaType == CallMediaType.Audio) {
            setRemoteInfoVisible(true)
            bigVideoContainer.visibility = GONE
            smallVideoContainer.visibility = GONE
        } else if (callMediaType == CallMediaType.Video) {
            // The drag and tap handling is installed on each attach, replacing the touch listener
            // set before it.
            enableDragSwitch(smallVideoContainer)
            bigVideoContainer.visibility = VISIBLE
            when (selfStatus) {
                // While the call is still ringing, the local preview fills the big container and
                // the small one stays hidden.
                CallParticipantStatus.Waiting -> {
                    setRemoteInfoVisible(true)
                    smallVideoContainer.visibility = View.GONE
                    setupBigVideoView(localView)
                }
                // Once accepted, the remote video takes the big container and the local video goes
                // to the small one.
                CallParticipantStatus.Accept -> {
                    setRemoteInfoVisible(false)
                    smallVideoContainer.visibility = VISIBLE
                    setupBigVideoView(remoteView)
                    setupSmallVideoView(localView)
                }
                else -> {}
            }
        }
        refreshUserInfo()
        // Run again here because the parent is now set, so a CallCoreView parent can supply an
        // overlay.
        updateOverlayView()
        // Observation job is cancelled in onDetachedFromWindow
        observeJob = CoroutineScope(Dispatchers.Main).launch {
            launch {
                observeCameraStatus()
            }
            launch {
                observeSelfInfo()
            }

            launch {
                observeAllParticipants()
            }
        }
    }


    /**
     * Participant views are emptied and the containers cleared so no video view stays attached
     * once the float view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        observeJob?.cancel()
        // Free resources
        remoteView?.let { view ->
            removeFromParent(view)
            view.removeAllViews()
        }
        localView?.let { view ->
            removeFromParent(view)
            view.removeAllViews()
        }
        bigVideoContainer.removeAllViews()
        smallVideoContainer.removeAllViews()
        removeFromParent(overlayView)
        overlayView = null
    }

    /**
     * Can be called before attach, when both participant views are still null; the map is then
     * applied when they are created. An accepted video call leaves the avatar and name as they
     * are, because the remote video is shown instead.
     */
    fun setParticipantsAvatar(avatars: Map<String, String>) {
        participantsAvatar = avatars
        remoteView?.setParticipantsAvatar(avatars)
        localView?.setParticipantsAvatar(avatars)
        refreshUserInfo()
        val selfStatus = CallStore.shared.observerState.selfInfo.value.status
        val callInfo = CallStore.shared.observerState.activeCall.value
        if (selfStatus == CallParticipantStatus.Waiting) {
            setRemoteInfoVisible(true)
        } else if (selfStatus == CallParticipantStatus.Accept && callInfo.mediaType == CallMediaType.Audio) {
            setRemoteInfoVisible(true)
        }
    }

    // MARK: - User info
    private fun refreshUserInfo() {
        val selfStatus = CallStore.shared.observerState.selfInfo.value.status
        val cameraStatus = DeviceStore.shared().deviceState.cameraStatus.value
        val isCameraOff = cameraStatus == DeviceStatus.OFF
        val callInfo = CallStore.shared.observerState.activeCall.value
        if (callInfo.mediaType == CallMediaType.Video) {
            imageBackground.visibility = if (selfStatus == CallParticipantStatus.Waiting && isCameraOff) View.VISIBLE else View.GONE
        } else {
            imageBackground.visibility = VISIBLE
        }

        val remoteUserId = remoteView?.participantId
        if (!remoteUserId.isNullOrEmpty()) {
            V2TIMManager.getInstance().getUsersInfo(listOf(remoteUserId), object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                override fun onSuccess(userFullInfos: List<V2TIMUserFullInfo>?) {
                    setUserInfo(userFullInfos)
                }

                override fun onError(code: Int, desc: String?) {
                    setUserInfo(null)
                }

                // The remote id is read again when the callback runs and not taken from the
                // request. When several entries match, the last nickname wins, and on error the
                // name text is cleared while the avatar is still set.
                private fun setUserInfo(userFulls: List<V2TIMUserFullInfo>?) {
                    val userId = remoteView?.participantId ?: return
                    var userName: String? = null
                    if (userFulls != null) {
                        for (userFull in userFulls) {
                            if (userFull.userID == userId) {
                                userName = userFull.nickName
                            }
                        }
                    }
                    imageAvatar.setUser(userId)
                    textUserName.text = userName
                }
            })
        }
    }

    /**
     * Children are added in z-order: the video containers first, then the background above them,
     * then the avatar and the name on top.
     */
    private fun initViews() {
        setBackgroundColor(Color.TRANSPARENT)

        bigVideoContainer = FrameLayout(context).apply {
            visibility = GONE
        }
        addView(bigVideoContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        smallVideoContainer = FrameLayout(context).apply {
            visibility = GONE
            setOnClickListener { toggleVideoSwap(this) }
        }
        // The small container is anchored to the top end of the parent, 100 dp down and 20 dp in
        // from the end edge.
        val smallLayoutParams = LayoutParams(
            dpToPx(120f),
            dpToPx(180f)
        ).apply {
            topMargin = dpToPx(100f)
            marginEnd = dpToPx(20f)
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        }
        addView(smallVideoContainer, smallLayoutParams)

        imageBackground = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            visibility = View.GONE
        }
        addView(imageBackground, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // The horizontal guideline at 30% of the height fixes the avatar's top edge, and the name
        // sits directly below the avatar.
        val halfUpHorizontalLine = Guideline(context).apply {
            id = View.generateViewId()
        }
        val halfGuideLineParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT).apply {
            orientation = LayoutParams.HORIZONTAL
        }
        addView(halfUpHorizontalLine, halfGuideLineParams)
        halfUpHorizontalLine.setGuidelinePercent(0.3f)

        val avatarSize = dpToPx(100f)
        val corner = dpToPx(12f)
        imageAvatar = AtomicAvatarView(context).apply {
            id = View.generateViewId()
            visibility = View.GONE
            setRound(corner.toFloat())
        }
        addView(imageAvatar, LayoutParams(avatarSize, avatarSize).apply {
            bottomMargin = corner
            topToTop = halfUpHorizontalLine.id
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        })

        textUserName = TextView(context).apply {
            visibility = View.GONE
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
        addView(textUserName, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToBottom = imageAvatar.id
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        })

        updateOverlayView()
    }

    /**
     * Each call replaces the previous overlay rather than stacking a new one. Layout params that
     * are not ConstraintLayout params are rebuilt, keeping their width and height or falling back
     * to MATCH_PARENT. The small container is brought forward after the overlay so it stays above
     * it and can still be dragged and tapped.
     */
    internal fun updateOverlayView() {
        val root = parent as? CallCoreView ?: return
        removeFromParent(overlayView)
        overlayView = null
        val newOverlay = root.callViewAdapter?.onCreateOverlayView(CallLayoutTemplate.Float)
        if (newOverlay != null) {
            overlayView = newOverlay
            val lp = newOverlay.layoutParams
            val newLp: ViewGroup.LayoutParams = if (lp is LayoutParams) lp else LayoutParams(lp?.width ?: LayoutParams.MATCH_PARENT, lp?.height ?: LayoutParams.MATCH_PARENT)
            addView(newOverlay, newLp)
            overlayView?.bringToFront()
            smallVideoContainer.bringToFront()
            requestLayout()
            invalidate()
        }
    }

    // MARK: - Video switching
    private fun toggleVideoSwap(view: View) {
        // Only allow switching when call is connected
        val callStatus = CallStore.shared.observerState.selfInfo.value.status
        // Swapping is ignored while ringing, because the small container then holds no remote
        // video.
        if (callStatus != CallParticipantStatus.Accept) return

        // setupSmallVideoView runs first. It takes the view that is moving into the small
        // container out of the big one, and it clears the small container's old view, which then
        // has no parent when setupBigVideoView adds it.
        if (isSwapped) {
            // Swap back to original layout
            setupSmallVideoView(localView)
            setupBigVideoView(remoteView)
        } else {
            // Swap to small window big video layout
            setupSmallVideoView(remoteView)
            setupBigVideoView(localView)
        }
        isSwapped = !isSwapped
    }

    // MARK: - Drag switching
    @SuppressLint("ClickableViewAccessibility")
    private fun enableDragSwitch(smallView: FrameLayout) {
        // Use GestureDetector to handle click and drag operations
        val gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                // Holds the last raw screen position of the finger, updated on each move so that
                // each scroll step applies only the new movement.
                private var lastTouchDownXY = FloatArray(2)
                // Returning true claims the gesture, so the later scroll and tap callbacks are
                // delivered.
                override fun onDown(e: MotionEvent): Boolean {
                    lastTouchDownXY[0] = e.rawX
                    lastTouchDownXY[1] = e.rawY
                    return true
                }

                // performClick runs the click listener from initViews, which calls
                // toggleVideoSwap.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    smallView.performClick()
                    // Swap view
                    val tempParticipantView = smallVideoContainer.findViewById<CallParticipantView>(0)
                    tempParticipantView?.let {
                        setupBigVideoView(it)

                        // If there is still a CallParticipantView in bigVideoView, move it to smallView
                        if (bigVideoContainer.childCount > 0) {
                            val other = bigVideoContainer.findViewById<CallParticipantView>(0)
                            if (other != null) {
                                setupSmallVideoView(other)
                            }
                        }

                        // Switch status for this swap; performClick's toggleVideoSwap switches it for its own
                        isSwapped = !isSwapped
                    }
                    return true
                }

                // Movement is measured in raw screen coordinates against the last stored point. A
                // finger moving from rawX 300 to 310 shifts x by 10 px before clamping.
                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    val dx = e2.rawX - lastTouchDownXY[0]
                    val dy = e2.rawY - lastTouchDownXY[1]
                    smallView.x += dx
                    smallView.y += dy
                    lastTouchDownXY[0] = e2.rawX
                    lastTouchDownXY[1] = e2.rawY
                    constrainSmallFloatRect(smallView)
                    return true
                }

                // Constrain small window to stay within parent view boundaries
                private fun constrainSmallFloatRect(smallView: FrameLayout) {
                    val parent = smallView.parent as View
                    // Get parent view boundaries, in the parent's own coordinates that x and y use
                    val parentLeft = 0
                    val parentTop = 0
                    val parentRight = parent.width
                    val parentBottom = parent.height

                    // Get small window current position, moved by x and y, and size
                    val left = smallView.x
                    val top = smallView.y
                    val right = smallView.x + smallView.width
                    val bottom = smallView.y + smallView.height

                    // Constrain small window to stay within parent view boundaries
                    if (left < parentLeft) {
                        smallView.x = parentLeft.toFloat()
                    } else if (right > parentRight) {
                        smallView.x = (parentRight - smallView.width).toFloat()
                    }

                    if (top < parentTop) {
                        smallView.y = parentTop.toFloat()
                    } else if (bottom > parentBottom) {
                        smallView.y = (parentBottom - smallView.height).toFloat()
                    }
                }
            }
        )

        // The listener returns the detector's result, and because onDown returns true the view
        // consumes the whole touch stream.
        smallView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
    }

    // MARK: - Helper methods
    private fun removeFromParent(view: View?) {
        if (view == null || view.parent == null) return
        (view.parent as ViewGroup).removeView(view)
    }

    /**
     * Rounds to the nearest pixel. At density 3, 120 dp becomes 360.5, which truncates to 360 px.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * The avatar's user is set only when it is shown; hiding leaves the last user in place.
     */
    private fun setRemoteInfoVisible(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.GONE
        imageAvatar.visibility = v
        textUserName.visibility = v
        val remoteUserId = remoteView?.participantId
        if (visible && !remoteUserId.isNullOrEmpty()) {
            imageAvatar.setUser(remoteUserId)
        }
    }

    /**
     * Emissions with an empty id are skipped. The layouts for Waiting and Accept match the ones
     * applied in onAttachedToWindow, and only Waiting also refreshes the background and the name.
     */
    private suspend fun observeSelfInfo() {
        CallStore.shared.observerState.selfInfo.collect { info ->
            if (info.id.isEmpty()) return@collect
            when (info.status) {
                CallParticipantStatus.Waiting -> {
                    refreshUserInfo()
                    val mediaType = CallStore.shared.observerState.activeCall.value.mediaType
                    if (mediaType == CallMediaType.Video) {
                        setRemoteInfoVisible(true)
                        smallVideoContainer.visibility = GONE
                        bigVideoContainer.visibility = VISIBLE
                        setupBigVideoView(localView)
                    } else {
                        setRemoteInfoVisible(true)
                        bigVideoContainer.visibility = GONE
                        smallVideoContainer.visibility = GONE
                    }
                }

                CallParticipantStatus.Accept -> {
                    val mediaType = CallStore.shared.observerState.activeCall.value.mediaType
                    if (mediaType == CallMediaType.Video) {
                        setRemoteInfoVisible(false)
                        smallVideoContainer.visibility = VISIBLE
                        bigVideoContainer.visibility = VISIBLE
                        setupBigVideoView(remoteView)
                        setupSmallVideoView(localView)
                    } else {
                        bigVideoContainer.visibility = GONE
                        smallVideoContainer.visibility = GONE
                        setRemoteInfoVisible(true)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Each camera status change re-runs refreshUserInfo, since the video background depends on
     * whether the camera is OFF.
     */
    private suspend fun observeCameraStatus() {
        DeviceStore.shared().deviceState.cameraStatus.collect { refreshUserInfo() }
    }

    /**
     * Each change to the participant list re-runs refreshUserInfo, which fetches the remote name
     * again.
     */
    private suspend fun observeAllParticipants() {
        CallStore.shared.observerState.allParticipants.collect { participants ->
            refreshUserInfo()
        }
    }

}
