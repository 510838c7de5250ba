/*
 * Returns a copy of an audio payload with its resource URL replaced.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload

class AudioUrlPayloadUpdater(private val resourceUrl: String) : (MessagePayload) -> MessagePayload {
    override fun invoke(payload: MessagePayload): MessagePayload {
        // Any payload that isn't audio is returned as the same instance, unchanged.
        return (payload as? AudioMessagePayload)?.copy(resourceUrl = resourceUrl) ?: payload
    }
}
