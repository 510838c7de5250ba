/*
 * Plain room data types: a user whose fields all default to empty strings, a call between two such
 * users, and enums for room type, room status and call rejection reason, each entry keeping a
 * fixed Int value.
 */
package io.trtc.tuikit.atomicxcore.api.room

data class RoomUser(
    val userID: String = "",
    val userName: String = "",
    val avatarURL: String = "",
)

enum class RoomType(val value: Int) {
    STANDARD(0),
    WEBINAR(1),
}

enum class RoomStatus(val value: Int) {
    SCHEDULED(0),
    RUNNING(1),
}

/** A call into a room, from the caller to the callee. */
data class RoomCall(
    val caller: RoomUser = RoomUser(),
    val callee: RoomUser = RoomUser(),
)

enum class CallRejectionReason(val value: Int) {
    REJECTED(0),
    IN_OTHER_CALL(1),
}

/** A room's participants; the store factories name it. */
abstract class RoomParticipantStore

/** The rooms, global; the store factories name it. */
abstract class RoomStore
