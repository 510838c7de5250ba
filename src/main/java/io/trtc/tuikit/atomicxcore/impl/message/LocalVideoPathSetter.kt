/*
 * Payload updater callable as a function: a video payload comes back as a copy with localVideoPath
 * set to the given path, and any other payload returns unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal class LocalVideoPathSetter(private val path: String) : (MessagePayload) -> MessagePayload {
    override fun invoke(payload: MessagePayload): MessagePayload {
        val videoPayload = payload as? VideoMessagePayload ?: return payload
        return videoPayload.copy(localVideoPath = path)
    }
}
