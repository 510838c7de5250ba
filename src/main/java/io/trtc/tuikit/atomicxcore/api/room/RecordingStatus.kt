package io.trtc.tuikit.atomicxcore.api.room

/**
 * Room recording status definitions.
 * These enums are used to describe the recording state of a room.
 */
enum class RecordingStatus(val value: Int) {
    /**
     * No recording in progress.
     */
    NONE(0),

    /**
     * The room is currently being recorded.
     */
    RECORDING(1);

    companion object {
        private val valueMap = RecordingStatus.entries.associateBy { it.value }

        /**
         * Codes missing from valueMap fall back to NONE instead of throwing, e.g. parse(7) returns
         * NONE.
         */
        @JvmStatic
        fun parse(value: Int): RecordingStatus = valueMap[value] ?: NONE
    }
}
