/*
 * Receives the engine's play progress for each remote user's stream and writes it to the log.
 * Loading and playing go at info level, and a failure goes at error level with the engine's error
 * and message. It changes no state.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory

/** Logs how a stream that VideoStreamManager started plays. */
internal class PlayStreamCallback(private val manager: VideoStreamManager) : TUIRoomDefine.PlayCallback {
    private val logger = LoggerFactory.create("VideoStreamManager", "file", "AtomicXCore-Room", "PlayStreamCallback")

    override fun onPlaying(userId: String) = logger.info("playing $userId")

    override fun onLoading(userId: String) = logger.info("loading $userId")

    override fun onPlayError(userId: String, error: TUICommonDefine.Error, message: String) =
        logger.error("play failed $userId: $error $message")
}
