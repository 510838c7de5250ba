/*
 * Updater used by the video download callback: a video payload comes back as a copy whose
 * localVideoPath is the given path, and other payloads return unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal class VideoPathSetter(private val path: String) : (MessagePayload) -> MessagePayload {
    override fun invoke(payload: MessagePayload): MessagePayload {
        val videoPayload = payload as? VideoMessagePayload ?: return payload
        return videoPayload.copy(localVideoPath = path)
    }
}
