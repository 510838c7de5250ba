package io.trtc.tuikit.atomicxcore.api.room

/**
 * Defaults describe the idle state: NONE status, an empty RoomUser and a zero start time.
 */
data class RecordingInfo(
    /**
     * Recording status (see RecordingStatus).
     */
    var status: RecordingStatus = RecordingStatus.NONE,
    /**
     * Operator who controls recording (e.g., starts/stops recording).
     * It has valid values when recording is on.
     */
    var operatorUser: RoomUser = RoomUser(),
    /**
     * Timestamp when recording starts.
     * It has valid value when recording is on.
     */
    var startTime: Long = 0L
)
