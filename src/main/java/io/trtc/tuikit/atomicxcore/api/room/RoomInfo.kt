/*
 * Holds one room's settings and state as a single value, from owner, type and counts to schedule,
 * attendees, global disable switches and recording info. Every property is read-only except
 * roomStatus, which can be reassigned in place.
 */
package io.trtc.tuikit.atomicxcore.api.room

/**
 * Every property has a default, so RoomInfo() builds a STANDARD, SCHEDULED room with zero counts
 * and times, no attendees and a null password. Because roomStatus is a var, changing it also
 * changes this data class's equals and hashCode results.
 */
data class RoomInfo(
    val roomID: String = "",
    val roomName: String = "",
    val roomOwner: RoomUser = RoomUser(),
    val roomType: RoomType = RoomType.STANDARD,
    val participantCount: Int = 0,
    val audienceCount: Int = 0,
    val createTime: Long = 0L,
    var roomStatus: RoomStatus = RoomStatus.SCHEDULED,
    val scheduledStartTime: Int = 0,
    val scheduledEndTime: Int = 0,
    val startReminderInSeconds: Int = 0,
    val scheduleAttendees: List<RoomUser> = emptyList(),
    val password: String? = null,
    val isAllMicrophoneDisabled: Boolean = false,
    val isAllCameraDisabled: Boolean = false,
    val isAllMessageDisabled: Boolean = false,
    val isAllScreenShareDisabled: Boolean = false,
    val recordingInfo: RecordingInfo = RecordingInfo()
)
