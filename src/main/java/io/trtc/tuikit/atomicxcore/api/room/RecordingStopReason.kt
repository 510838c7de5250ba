package io.trtc.tuikit.atomicxcore.api.room

enum class RecordingStopReason(val value: Int) {
    /**
     * Recording stopped by the current user
     */
    STOPPED_BY_USER(0),

    /**
     * Recording stopped because the recorder left the room
     */
    RECORDER_LEFT_ROOM(1);

    companion object {
        private val valueMap = RecordingStopReason.entries.associateBy { it.value }

        /**
         * Unknown codes fall back to STOPPED_BY_USER instead of throwing, e.g. parse(5) returns
         * STOPPED_BY_USER.
         */
        @JvmStatic
        fun parse(value: Int): RecordingStopReason = valueMap[value] ?: STOPPED_BY_USER
    }
}
