/*
 * Maps video orientation to integer codes 0 and 1 and parses codes back.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class VideoOrientation(val value: Int) {
    LANDSCAPE(0),
    PORTRAIT(1);

    companion object {
        private val valueMap = VideoOrientation.entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): VideoOrientation {
            // Unknown codes such as 5 or -1 fall back to LANDSCAPE instead of failing.
            return valueMap[value] ?: LANDSCAPE
        }
    }
}
