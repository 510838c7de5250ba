/*
 * Bundles a message ID, an optional media quality and the message payload into one download event.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload

internal data class MessageMediaDownloadEventData(
    val messageID: String,
    val quality: MediaQuality?,
    val messagePayload: MessagePayload
)
