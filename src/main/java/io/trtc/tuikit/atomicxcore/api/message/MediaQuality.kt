/*
 * Pairs each download quality with its integer code, ORIGINAL 0 to THUMB 2.
 */
package io.trtc.tuikit.atomicxcore.api.message

/** Which of a media message's files to download: the original, the large image, or the thumbnail (a video's snapshot). */
enum class MediaQuality(val value: Int) {
    ORIGINAL(0),
    LARGE(1),
    THUMB(2),
}
