/*
 * Tracks which remote user's camera video plays into which view through the room engine. A
 * repeated start for the same view and stream is skipped, and a stop only goes through for the
 * view that made the start. Starting picks the main or low camera stream, binds the view, starts
 * playback and records it. Stopping ends both camera streams, can unbind the view, and drops the
 * record. Screen-share stops are checked the same way against a single record.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import io.trtc.tuikit.atomicxcore.impl.common.Logger

internal class VideoStreamManager {

    companion object {
        val shared: VideoStreamManager by lazy { VideoStreamManager() }
    }
    private val logger: Logger = LoggerFactory.create("VideoStreamManager", "file", "AtomicXCore-Room", "VideoStreamManager")
    private val roomEngine = TUIRoomEngine.sharedInstance()
    /**
     * Users whose recorded stream is the main camera stream; its size decides when new views fall
     * back to the low stream.
     */
    private val cameraStreamUserIds = HashSet<String>()
    /**
     * One record per user ID, holding the stream type and the bound view's hash code.
     */
    private val playRecords = HashMap<String, PlayStreamInfo>()
    private var screenShareRecord: PlayStreamInfo? = null
    private var lastVideoViewId: Int? = null

    private data class PlayStreamInfo(
        val userId: String,
        val type: TUIRoomDefine.VideoStreamType,
        val viewId: Int
    )

    fun startPlayRemoteVideo(userID: String, view: TUIVideoView) {
        if (userID.isEmpty()) return
        // With five or more users on the main stream, small views get the low-resolution stream
        val onlySmallStream = cameraStreamUserIds.size >= 5 && view.width <= 960
        val streamType = if (onlySmallStream) {
            TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW
        } else {
            TUIRoomDefine.VideoStreamType.CAMERA_STREAM
        }
        logger.log(0, "startPlayCameraStream userId:$userID ,view:${view.hashCode()} ,streamType:$streamType")
        val newRecord = PlayStreamInfo(userID, streamType, view.hashCode())
        /**
         * Data-class equality compares the user, stream type and view hash. The same view with a
         * new stream type, for example after the count reaches five, counts as a new request and
         * is started again.
         */
        if (newRecord == playRecords[userID]) {
            logger.log(0, "same user operation, ignore")
            return
        }
        roomEngine.setRemoteVideoView(userID, streamType, view)
        roomEngine.startPlayRemoteVideo(userID, streamType, PlayStreamCallback(this))
        playRecords[userID] = newRecord
        /**
         * A user moved to the low stream stops counting toward the five.
         */
        if (streamType == TUIRoomDefine.VideoStreamType.CAMERA_STREAM) {
            cameraStreamUserIds.add(userID)
        } else {
            cameraStreamUserIds.remove(userID)
        }
    }

    fun stopPlayRemoteVideo(userID: String, view: TUIVideoView, removeViewBind: Boolean) {
        logger.log(0, "stopPlayCameraStream userId:${userID}}")
        if (userID.isEmpty()) return
        val record = playRecords[userID] ?: return
        // A stop from any view other than the recorded one is ignored, so a view that lost the
        // user to another view cannot end that view's playback.
        if (record.viewId != view.hashCode()) return
        // The record's stream type is not checked, so both camera streams are stopped.
        roomEngine.stopPlayRemoteVideo(userID, TUIRoomDefine.VideoStreamType.CAMERA_STREAM)
        roomEngine.stopPlayRemoteVideo(userID, TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW)
        if (removeViewBind) {
            roomEngine.setRemoteVideoView(userID, TUIRoomDefine.VideoStreamType.CAMERA_STREAM, null)
            roomEngine.setRemoteVideoView(userID, TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW, null)
        }
        cameraStreamUserIds.remove(userID)
        playRecords.remove(userID)
    }

    fun stopPlayForScreenShare(userID: String, view: TUIVideoView, removeViewBind: Boolean) {
        logger.log(0, "stopPlayScreenShareStream userId:$userID}")
        if (userID.isEmpty()) return
        // No start here records a screen-share stream, so without a record any view's stop goes through.
        val record = screenShareRecord
        if (record != null && record.viewId != view.hashCode()) return
        roomEngine.stopPlayRemoteVideo(userID, TUIRoomDefine.VideoStreamType.SCREEN_STREAM)
        if (removeViewBind) {
            roomEngine.setRemoteVideoView(userID, TUIRoomDefine.VideoStreamType.SCREEN_STREAM, null)
        }
        screenShareRecord = null
    }
}
