/*
 * Pairs a message ID with its media download progress value.
 */
package io.trtc.tuikit.atomicxcore.impl.message

internal data class MessageMediaDownloadProgressEventData(
    val messageID: String,
    val downloadMediaProgress: Int
)
