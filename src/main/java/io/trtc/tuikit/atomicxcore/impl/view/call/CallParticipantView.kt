/*
 * Shows one call participant as a stacked tile: a background image, a video surface, an avatar, a
 * centred waiting animation, and a bottom row with the name, volume icon and network-quality icon.
 * On attach it binds the video surface to the call engine, as the local view for the signed-in
 * user and as a remote stream for anyone else. It also requests the friend nickname and starts six
 * coroutines that collect call and device state. Each emission writes into participantInfo and
 * then runs updateVideoView, updateVolumeIcon or the network-icon logic, which set visibility from
 * the camera, microphone and status flags. Detach cancels the collectors and stops a remote
 * stream.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Movie
import android.text.TextUtils
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.impl.call.TUICallEngineJni
import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.impl.extension.GifDrawable
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * The participantId argument is copied into participantInfo.id during init, and that id is the key
 * every flow lookup below matches against.
 */
class CallParticipantView(context: Context, participantId: String) : FrameLayout(context) {
    // region: - private properties
    private val logger = LoggerFactory.create(
        "CallParticipantView",
        "file",
        "AtomicXCore-Call",
        "CallParticipantView"
    )
    /**
     * Child views, dp conversion and engine calls all use the application context rather than the
     * context passed to the constructor.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Per-tile state: the observers update its camera, microphone, status and name fields first,
     * and the update methods then read only these fields.
     */
    internal val participantInfo = CallParticipantInfo()
    val participantId: String
        get() = participantInfo.id
    /**
     * updateAvatar shows the avatar only when this is true and the camera is off; applyAvatarStyle
     * is the only place that sets it.
     */
    private var avatarEnabled = true
    /**
     * Empty until setWaitingAnimation is called; loadImage logs and returns for any path that does
     * not start with a slash.
     */
    private var waitingAnimationPath = ""
    /**
     * A level with no entry, or with an empty path, hides the volume icon instead of showing a
     * stale one.
     */
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()
    internal var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()
    /**
     * Parent of the six collector coroutines started on attach; cancelling it on detach stops all
     * of them.
     */
    private var loadJob: Job? = null

    /**
     * Bottom layer, filled with the user's profile picture and shown only while the camera is off.
     */
    internal val imageBackground = ImageView(appContext).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        visibility = GONE
    }
    /**
     * Handed to the call engine on attach, either as the local view or as the target of
     * startRemoteView.
     */
    private val videoView = TUIVideoView(appContext).apply {
        visibility = GONE
    }
    private val avatarView = AtomicAvatarView(appContext).apply {
        scaleType = ImageView.ScaleType.FIT_XY
        visibility = GONE
    }
    /**
     * A 64dp square centred in the tile; updateVideoView fills and shows it only for a remote
     * participant whose status is Waiting.
     */
    private val waitingImage = ImageView(appContext).apply {
        visibility = GONE
    }
    /**
     * Needs a generated id because the volume icon's startToEnd constraint refers to it.
     */
    private val nameText = TextView(appContext).apply {
        id = generateViewId()
        visibility = GONE
        setBackgroundColor(Color.TRANSPARENT)
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }
    /**
     * Needs a generated id so the network icon can chain to its end.
     */
    private val imageAudioInput = ImageView(appContext).apply {
        id = generateViewId()
        visibility = GONE
    }
    internal val networkQualityIcon = ImageView(appContext).apply {
        visibility = GONE
    }
    // endregion

    // region: - override methods
    init {
        // Must run first, because the participantId getter and every later lookup read
        // participantInfo.id.
        participantInfo.id = participantId
        logger.info("init view, participantId=${participantInfo.id}")

        // Children are added back to front, so later views draw over earlier ones: video over
        // background, avatar over video, and the labels on top.
        val container = ConstraintLayout(appContext)
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        container.addView(imageBackground, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        container.addView(videoView, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        container.addView(avatarView, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })
        // dpToPx rounds to the nearest pixel: at density 2.0, 64dp gives 128.5, which becomes
        // 128px.
        val size = dpToPx(64f)
        container.addView(waitingImage, ConstraintLayout.LayoutParams(size, size).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })
        // Name label (bottom-left of the view)
        container.addView(nameText, ConstraintLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = dpToPx(10f)
            bottomMargin = dpToPx(8f)
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        })
        // Volume icon (right of name)
        val iconSize = dpToPx(24f)
        // Placed after the name label, with the network icon placed after this one, so the row
        // grows rightwards as the name widens.
        container.addView(imageAudioInput, ConstraintLayout.LayoutParams(iconSize, iconSize).apply {
            marginStart = dpToPx(4f)
            bottomMargin = dpToPx(8f)
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToEnd = nameText.id
        })
        // Network quality icon (right of volume icon)
        container.addView(networkQualityIcon, ConstraintLayout.LayoutParams(iconSize, iconSize).apply {
            marginStart = dpToPx(4f)
            bottomMargin = dpToPx(8f)
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToEnd = imageAudioInput.id
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val loginUserId = CallStore.shared.observerState.selfInfo.value.id
        // With no signed-in id, neither a local nor a remote view is bound; the name lookup and
        // the collectors below still run.
        if (loginUserId.isEmpty()) {
            logger.warning("Invalid login userId")
        } else if (loginUserId == participantInfo.id) {
            // Builds {"api":"setLocalView","params":{"videoView":<address>}} for the experimental
            // API; a JSONException is only logged, so the local preview stays unbound.
            try {
                val videoViewParams = JSONObject().apply {
                    put("videoView", TUICallEngineJni.getJObjectAddress(videoView))
                }
                val callParams = JSONObject().apply {
                    put("api", "setLocalView")
                    put("params", videoViewParams)
                }
                TUICallEngine.createInstance(appContext).callExperimentalAPI(callParams.toString())
            } catch (e: JSONException) {
                logger.warning("setLocalView fail, e=${e.message}")
            }
            // Seeds the self tile's flags from the device state so the first render is correct
            // before any collector emits.
            participantInfo.isCameraOpened = DeviceStore.shared().deviceState.cameraStatus.value == DeviceStatus.ON
            participantInfo.isMicrophoneOpened =
                DeviceStore.shared().deviceState.microphoneStatus.value == DeviceStatus.ON
            logger.info("isCameraOpened = ${participantInfo.isCameraOpened}")
            updateVideoView()
        } else {
            val engine = TUICallEngine.createInstance(appContext)
            // The play callback only logs errors; loading and playing leave the tile as it is.
            engine.startRemoteView(participantInfo.id, videoView, object : TUICommonDefine.PlayCallback {
                override fun onPlaying(userId: String?) {
                }

                override fun onLoading(userId: String?) {
                }

                override fun onError(userId: String?, errCode: Int, errMsg: String?) {
                    logger.warning("startRemoteView fail, code=$errCode, message=$errMsg")
                }
            })
        }

        var friendName: String? = null
        val userIDList = arrayListOf(participantInfo.id)
        // The name label stays hidden until this lookup returns a non-empty list; on failure it
        // stays hidden. A missing or empty nickname falls back to the participant id.
        V2TIMManager.getFriendshipManager().getFriendsInfo(userIDList, object :
            V2TIMValueCallback<List<V2TIMFriendInfoResult>> {
            override fun onSuccess(result: List<V2TIMFriendInfoResult>?) {
                result?.let {
                    if (it.isNotEmpty()) {
                        friendName = it[0].friendInfo?.userProfile?.nickName
                        participantInfo.userName = friendName.orEmpty().ifEmpty { participantInfo.id }
                        nameText.text = participantInfo.userName
                        nameText.visibility = VISIBLE
                    }
                }
            }

            override fun onError(code: Int, desc: String?) {
                logger.warning("Failed to get participant name, code=$code, message=$desc")
            }
        })

        // The scope uses Dispatchers.Main so the collectors can touch views directly; a new scope
        // is created on every attach, and loadJob keeps only the latest.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            launch { observeCameraStatus() }
            launch { observeMicrophoneStatus() }
            launch { observeNetworkQualities() }
            launch { observeAllParticipants() }
            launch { observeSelfInfo() }
            launch { observeSpeakerVolumes() }
        }
    }

    /**
     * Mirrors onAttachedToWindow: collectors stop first, then the engine is told to stop the
     * remote stream.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadJob?.cancel()
        // A remote tile's stream, started on attach, stops with it.
        if (participantInfo.id != CallStore.shared.observerState.selfInfo.value.id) {
            TUICallEngine.createInstance(appContext).stopRemoteView(participantInfo.id)
        }
    }
    // endregion

    // region: - public methods
    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        networkQualityIcons = icons
    }

    /**
     * Looks up this tile's entry by id, storing an empty string when the map has none, then
     * refreshes both the avatar and the background.
     */
    fun setParticipantsAvatar(avatars: Map<String, String>) {
        participantInfo.avatarURL = avatars[participantInfo.id] ?: ""
        updateAvatar()
        updateBackground()
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIcons = icons
    }

    fun setWaitingAnimation(path: String) {
        waitingAnimationPath = path
    }

    /**
     * Chooses the icon from the tile's own microphone flag and the given volume; observers call it
     * with 0 just to refresh the muted state.
     */
    fun updateVolumeIcon(volume: Int) {
        val selfInfo = CallStore.shared.observerState.selfInfo.value.copy()
        // Self muted
        if (!participantInfo.isMicrophoneOpened && participantInfo.id == selfInfo.id) {
            val muteIcon = volumeLevelIcons[VolumeLevel.Mute]
            if (muteIcon != null) {
                loadImage(imageAudioInput, muteIcon)
                imageAudioInput.visibility = VISIBLE
            } else {
                imageAudioInput.visibility = GONE
            }
            return
        }
        // Participant volume
        if (volume > 10) {
            val peakVolume = 75
            val highVolume = 50
            val mediumVolume = 25
            val level = when {
                volume > peakVolume -> VolumeLevel.Peak
                volume > highVolume -> VolumeLevel.High
                volume > mediumVolume -> VolumeLevel.Medium
                else -> VolumeLevel.Low
            }
            val icon = volumeLevelIcons[level]
            if (!icon.isNullOrEmpty()) {
                loadImage(imageAudioInput, icon)
                imageAudioInput.visibility = VISIBLE
            } else {
                imageAudioInput.visibility = GONE
            }
        } else {
            imageAudioInput.visibility = GONE
        }
    }

    /**
     * Re-enables the avatar, resizes it and sets its corner radius; assigning layoutParams back
     * makes the view lay out again with the new size.
     */
    fun applyAvatarStyle(width: Int, height: Int, cornerRadius: Float) {
        avatarEnabled = true
        val layoutParams = avatarView.layoutParams
        layoutParams?.width = width
        layoutParams?.height = height
        avatarView.setRound(cornerRadius)
        avatarView.layoutParams = layoutParams
        updateAvatar()
    }
    // endregion

    // region: - private methods
    private suspend fun observeCameraStatus() {
        // collect suspends until loadJob is cancelled; each camera change rerenders only the self
        // tile.
        DeviceStore.shared().deviceState.cameraStatus.collect { status ->
            logger.info("isCameraOpened = $status")
            // The device camera is the self tile's; remote tiles take theirs from allParticipants.
            if (participantInfo.id == CallStore.shared.observerState.selfInfo.value.id) {
                participantInfo.isCameraOpened = DeviceStore.shared().deviceState.cameraStatus.value == DeviceStatus.ON
                updateVideoView()
            }
        }
    }

    private suspend fun observeMicrophoneStatus() {
        // A microphone change updates only the self tile's flag, then refreshes the icon with
        // volume 0, which shows the mute icon when muted and hides it otherwise.
        DeviceStore.shared().deviceState.microphoneStatus.collect { status ->
            logger.info("isMicrophoneOpened = $status")
            if (participantInfo.id == CallStore.shared.observerState.selfInfo.value.id) {
                participantInfo.isMicrophoneOpened = status == DeviceStatus.ON
                updateVolumeIcon(0)
            }
        }
    }

    private suspend fun observeNetworkQualities() {
        // The icon is hidden when this participant has no entry or its quality has no usable icon;
        // return@collect skips that hide once an icon is shown.
        CallStore.shared.observerState.networkQualities.collect { qualities ->
            val networkQuality = qualities.find { it.userID == participantInfo.id }
            if (networkQuality != null) {
                val quality = networkQuality.quality
                val icon = networkQualityIcons[quality]
                if (!icon.isNullOrEmpty()) {
                    loadImage(networkQualityIcon, icon)
                    networkQualityIcon.visibility = VISIBLE
                    return@collect
                }
            }
            networkQualityIcon.visibility = GONE
        }
    }

    private suspend fun observeAllParticipants() {
        // Status is taken for every tile, but the camera flag only for remote ones, because the
        // self tile gets its camera from DeviceStore. A participant missing from the list leaves
        // the tile unchanged.
        CallStore.shared.observerState.allParticipants.collect { participants ->
            val latest = participants.find { participant -> participant.id == participantInfo.id }
            if (latest != null) {
                participantInfo.status = latest.status
                if (latest.id != CallStore.shared.observerState.selfInfo.value.id) {
                    participantInfo.isCameraOpened = latest.isCameraOpened
                }
                updateVideoView()
            }
        }
    }

    private suspend fun observeSelfInfo() {
        // Forces the microphone flag to true on remote tiles, so the muted branch of
        // updateVolumeIcon can only apply to the self tile.
        CallStore.shared.observerState.selfInfo.collect { selfInfo ->
            participantInfo.isMicrophoneOpened =
                if (selfInfo.id == participantInfo.id) participantInfo.isMicrophoneOpened else true
            updateVolumeIcon(0)
            updateVideoView()
        }
    }

    private suspend fun observeSpeakerVolumes() {
        // A participant missing from the map counts as volume 0, which hides the icon unless the
        // tile is the muted self tile.
        CallStore.shared.observerState.speakerVolumes.collect { volumes ->
            if (participantInfo.id.isEmpty()) {
                return@collect
            }
            val averageVolume = volumes[participantInfo.id] ?: 0
            updateVolumeIcon(averageVolume)
        }
    }

    /**
     * The avatar and the video are exclusive: an open camera always hides the avatar, whatever
     * avatarEnabled says.
     */
    private fun updateAvatar() {
        if (!participantInfo.isCameraOpened && avatarEnabled) {
            avatarView.setUser(participantInfo.id)
            avatarView.visibility = VISIBLE
        } else {
            avatarView.visibility = GONE
        }
    }

    /**
     * Central refresh: it sets video visibility, then the avatar and background, which read the
     * same camera flag, and then the waiting animation.
     */
    internal fun updateVideoView() {
        if (participantInfo.isCameraOpened) {
            videoView.visibility = VISIBLE
        } else {
            videoView.visibility = GONE
        }
        updateAvatar()
        updateBackground()

        val loginUserId = CallStore.shared.observerState.selfInfo.value.id
        // The waiting animation is shown or hidden only on remote tiles; the self tile's waiting
        // image is never changed here.
        if (loginUserId != participantInfo.id) {
            if (participantInfo.status == CallParticipantStatus.Waiting) {
                loadImage(waitingImage, waitingAnimationPath)
                waitingImage.visibility = VISIBLE
            } else {
                waitingImage.visibility = GONE
            }
        }
    }

    /**
     * Each call made while the camera is off sends a new user-info request; the result arrives
     * later through the callback, which loads faceUrl with Glide or clears the image when it is
     * empty.
     */
    private fun updateBackground() {
        if (participantInfo.isCameraOpened) {
            imageBackground.visibility = GONE
            return
        }
        imageBackground.visibility = VISIBLE
        V2TIMManager.getInstance().getUsersInfo(listOf(participantInfo.id), object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
            override fun onSuccess(result: List<V2TIMUserFullInfo>?) {
                if (result.isNullOrEmpty()) {
                    logger.warning("Failed to get user info, result is empty")
                    return
                }
                val avatarUrl = result[0].faceUrl.orEmpty()
                if (avatarUrl.isNotEmpty()) {
                    // Uses the view's own context, not appContext, so the Glide request follows
                    // the host's context.
                    Glide.with(context)
                        .load(avatarUrl)
                        .centerCrop()
                        .into(imageBackground)
                } else {
                    imageBackground.setImageDrawable(null)
                }
            }

            override fun onError(code: Int, desc: String?) {
                logger.warning("Failed to get user info, code=$code, message=$desc")
            }
        })
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 24dp at density 2.625 is 63.0,
     * plus 0.5 gives 63.5, which becomes 63px.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * appContext.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Accepts only absolute paths to existing regular files. Non-GIF files are decoded as a single
     * bitmap; GIFs are played through GifDrawable. Any exception is logged and leaves the view
     * unchanged.
     */
    internal fun loadImage(view: ImageView?, imagePath: String) {
        if (view == null) {
            logger.warning("ImageView is null")
            return
        }
        try {
            if (!imagePath.startsWith("/")) {
                logger.warning("image path must be absolute path: $imagePath")
                return
            }
            val file = File(imagePath)
            if (!file.exists() || !file.isFile) {
                logger.warning("image file not found: ${file.absolutePath}")
                return
            }
            if (!imagePath.endsWith(".gif", ignoreCase = true)) {
                BitmapFactory.decodeFile(file.absolutePath)?.let { view.setImageBitmap(it) }
                    ?: logger.warning("Failed to decode bitmap from: ${file.absolutePath}")
                return
            }
            // use closes the stream even when decodeStream throws.
            val movie = FileInputStream(file).use { Movie.decodeStream(it) }
            // A GIF that fails to decode, or reports zero duration, falls back to a static bitmap
            // of the file.
            if (movie != null && movie.duration() > 0) {
                view.setImageDrawable(GifDrawable(movie, view))
            } else {
                BitmapFactory.decodeFile(file.absolutePath)?.let { view.setImageBitmap(it) }
            }
        } catch (e: Exception) {
            logger.warning("Error loading image from: $imagePath e=${e.message}")
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
    // endregion
}
