/*
 * Sends local device commands to the room engine and mirrors each outcome into a state flow, which
 * DeviceState exposes read-only. Commands the engine confirms through a callback (opening the
 * microphone or camera, starting the camera test) update their flow only on success. All other
 * commands set their flow straight after the engine call. The engine observer also pushes device
 * status changes and the local user's network quality. Enum conversions go through
 * DeviceEnumSwitchMap tables, indexed by ordinal.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceState
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.device.VideoOrientation
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.impl.device.DeviceEnumSwitchMap.ERRORS
import io.trtc.tuikit.atomicxcore.impl.device.DeviceEnumSwitchMap.NETWORK_QUALITIES
import io.trtc.tuikit.atomicxcore.impl.device.DeviceEnumSwitchMap.DEVICE_STATUSES
import io.trtc.tuikit.atomicxcore.impl.device.DeviceEnumSwitchMap.AUDIO_ROUTES
import io.trtc.tuikit.atomicxcore.impl.device.DeviceEnumSwitchMap.MIRROR_TYPES
import io.trtc.tuikit.atomicxcore.impl.device.DeviceEnumSwitchMap.VIDEO_ORIENTATIONS
import io.trtc.tuikit.atomicxcore.impl.device.DeviceEnumSwitchMap.VIDEO_QUALITIES
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The local devices, on the room engine. */
class DeviceStoreImpl private constructor() : DeviceStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    private val microphoneStatus = MutableStateFlow(DeviceStatus.OFF)
    private val cameraStatus = MutableStateFlow(DeviceStatus.OFF)
    private val isFrontCamera = MutableStateFlow(true)
    private val screenStatus = MutableStateFlow(DeviceStatus.OFF)
    private val cameraTestStatus = MutableStateFlow(DeviceStatus.OFF)
    private val audioRoute = MutableStateFlow(AudioRoute.SPEAKERPHONE)
    /**
     * openLocalCamera hands the engine whatever quality this holds, so the camera opens at 540P
     * until updateVideoQuality changes it.
     */
    private val videoQuality = MutableStateFlow(VideoQuality.QUALITY_540P)
    private val videoOrientation = MutableStateFlow(VideoOrientation.PORTRAIT)
    private val mirrorType = MutableStateFlow(MirrorType.AUTO)
    /**
     * Only setFocus writes this value, and nothing here passes it to the engine.
     */
    private val focusOwner = MutableStateFlow(DeviceFocusOwner.NONE)
    private val captureVolume = MutableStateFlow(100)
    private val outputVolume = MutableStateFlow(100)
    private val networkInfo = MutableStateFlow(NetworkInfo())

    override val deviceState = DeviceState(
        microphoneStatus.asStateFlow(), cameraStatus.asStateFlow(), isFrontCamera.asStateFlow(),
        screenStatus.asStateFlow(), cameraTestStatus.asStateFlow(), audioRoute.asStateFlow(),
        videoQuality.asStateFlow(), videoOrientation.asStateFlow(), mirrorType.asStateFlow(),
        focusOwner.asStateFlow(), captureVolume.asStateFlow(), outputVolume.asStateFlow(), networkInfo.asStateFlow()
    )

    init {
        // The observer is added once and never removed. Because of the private constructor, shared
        // is the only instance.
        engine.addObserver(object : TUIRoomObserver() {
            override fun onLocalDeviceStatusChanged(isCamera: Boolean, status: TUIRoomDefine.DeviceStatus) {
                // A table value of 1 maps to ON, and every other engine status shows as OFF. The
                // isCamera flag picks which flow receives the result.
                val mapped = if (DEVICE_STATUSES[status.ordinal] == 1) DeviceStatus.ON else DeviceStatus.OFF
                (if (isCamera) cameraStatus else microphoneStatus).value = mapped
            }

            override fun onUserNetworkQualityChanged(
                userId: String, quality: TUICommonDefine.NetworkQuality, upLoss: Int, downLoss: Int, delay: Int
            ) {
                // Reports about other users are ignored. The self user ID is read again on every
                // callback rather than cached.
                if (userId == TUIRoomEngine.getSelfInfo().userId) {
                    // Table values are one-based positions in NetworkQuality.entries. A value of 3
                    // selects entries[2], and a value of 0 is clamped to entries[0] instead of
                    // giving index -1.
                    val mapped = NetworkQuality.entries[(NETWORK_QUALITIES[quality.ordinal] - 1).coerceAtLeast(0)]
                    networkInfo.value = NetworkInfo(userId, mapped, upLoss, downLoss, delay)
                }
            }
        })
    }

    /** The engine's error as the completion's code and text. */
    private fun CompletionHandler.fail(error: TUICommonDefine.Error, message: String) = onFailure(
        error.value,
        when (ERRORS[error.ordinal]) {
            // Codes 2 to 8 from the table replace the engine's text with a fixed description. The
            // numeric code passed on is always the engine's own error.value.
            2 -> "camera is occupied"
            3 -> "microphone is occupied"
            4 -> "no camera found"
            5 -> "no microphone found"
            6 -> "opening the camera needs an admin's permission"
            7 -> "opening the microphone needs an admin's permission"
            8 -> "sharing the screen needs an admin's permission"
            else -> message
        }
    )

    /**
     * Wraps a completion in an engine callback. On success the state update runs before the caller
     * is told, so a completion handler already sees the new status. On error the flow is left
     * unchanged.
     */
    private fun action(completion: CompletionHandler, onSuccess: () -> Unit) = object : TUIRoomDefine.ActionCallback {
        override fun onSuccess() {
            onSuccess()
            completion.onSuccess()
        }

        override fun onError(error: TUICommonDefine.Error, message: String) = completion.fail(error, message)
    }

    /**
     * Table values are one-based positions in the engine's VideoQuality entries; for example, a
     * value of 2 picks the engine's second entry.
     */
    private fun VideoQuality.toEngine() = TUIRoomDefine.VideoQuality.entries[VIDEO_QUALITIES[ordinal] - 1]

    override fun openLocalMicrophone(completion: CompletionHandler) =
        engine.openLocalMicrophone(action(completion) { microphoneStatus.value = DeviceStatus.ON })

    /**
     * Closing has no callback here, so the flow turns OFF right after the call. The same holds for
     * the camera, screen sharing and the camera test.
     */
    override fun closeLocalMicrophone() {
        engine.closeLocalMicrophone()
        microphoneStatus.value = DeviceStatus.OFF
    }

    override fun setAudioRoute(audioRoute: AudioRoute) {
        // A table value of 1 selects the earpiece and anything else the speakerphone. The flow
        // keeps the caller's own enum value, not the engine's.
        engine.setAudioRoute(if (AUDIO_ROUTES[audioRoute.ordinal] == 1) TUIRoomDefine.AudioRoute.EARPIECE else TUIRoomDefine.AudioRoute.SPEAKERPHONE)
        this.audioRoute.value = audioRoute
    }

    /**
     * isFrontCamera changes only once the engine reports success. A failed open leaves both flows
     * as they were.
     */
    override fun openLocalCamera(isFront: Boolean, completion: CompletionHandler) =
        engine.openLocalCamera(isFront, videoQuality.value.toEngine(), action(completion) {
            cameraStatus.value = DeviceStatus.ON
            isFrontCamera.value = isFront
        })

    override fun closeLocalCamera() {
        engine.closeLocalCamera()
        cameraStatus.value = DeviceStatus.OFF
    }

    override fun startScreenShare() {
        engine.startScreenSharing()
        screenStatus.value = DeviceStatus.ON
    }

    override fun stopScreenShare() {
        engine.stopScreenSharing()
        screenStatus.value = DeviceStatus.OFF
    }

    override fun switchCamera(isFront: Boolean) {
        engine.switchCamera(isFront)
        isFrontCamera.value = isFront
    }

    override fun updateVideoQuality(quality: VideoQuality, orientation: VideoOrientation) {
        engine.updateVideoQuality(quality.toEngine())
        // A table value of 1 selects landscape resolution and anything else portrait. Both flows
        // change only after both engine calls.
        engine.setVideoResolutionMode(
            if (VIDEO_ORIENTATIONS[orientation.ordinal] == 1) TUIRoomDefine.ResolutionMode.LANDSCAPE else TUIRoomDefine.ResolutionMode.PORTRAIT
        )
        videoQuality.value = quality
        videoOrientation.value = orientation
    }

    override fun switchMirror(mirrorType: MirrorType) {
        engine.setLocalVideoMirror(TUIRoomDefine.MirrorType.entries[MIRROR_TYPES[mirrorType.ordinal] - 1])
        this.mirrorType.value = mirrorType
    }

    override fun setFocus(owner: DeviceFocusOwner) {
        focusOwner.value = owner
    }

    override fun startCameraTest(cameraView: CameraView, completion: CompletionHandler) =
        engine.startCameraDeviceTest(cameraView, action(completion) { cameraTestStatus.value = DeviceStatus.ON })

    override fun stopCameraTest() {
        engine.stopCameraDeviceTest()
        cameraTestStatus.value = DeviceStatus.OFF
    }

    override fun setOutputVolume(volume: Int) {
        engine.setOutputVolume(volume)
        outputVolume.value = volume
    }

    /**
     * The volume goes to the engine unchecked, and the flow stores exactly what the caller gave.
     */
    override fun setCaptureVolume(volume: Int) {
        engine.setCaptureVolume(volume)
        captureVolume.value = volume
    }

    /** Closes every device and puts each setting back to its first value. */
    override fun reset() {
        // Every step goes through the public method, so the engine receives each command even for
        // devices that are already off.
        closeLocalMicrophone()
        closeLocalCamera()
        stopScreenShare()
        stopCameraTest()
        switchCamera(true)
        setAudioRoute(AudioRoute.SPEAKERPHONE)
        updateVideoQuality(VideoQuality.QUALITY_540P, VideoOrientation.PORTRAIT)
        switchMirror(MirrorType.AUTO)
        setFocus(DeviceFocusOwner.NONE)
        setCaptureVolume(100)
        setOutputVolume(100)
        // networkInfo has no setter, so it is cleared directly. The observer's next quality report
        // for the local user fills it again.
        networkInfo.value = NetworkInfo()
    }

    companion object {
        /**
         * lazy creates the instance on first access, so the engine observer is registered only at
         * that point.
         */
        @JvmStatic
        val shared by lazy { DeviceStoreImpl() }
    }
}
