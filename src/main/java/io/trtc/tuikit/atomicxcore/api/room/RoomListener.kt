/*
 * Declares the callbacks for room events: scheduled start and cancellation, room end, call
 * handling, scheduled-room membership and recording. Each callback receives the RoomInfo it
 * concerns.
 */
package io.trtc.tuikit.atomicxcore.api.room

/**
 * Has no abstract members and every method body is empty, so a subclass or object expression
 * overrides only the events it needs.
 */
abstract class RoomListener {

    open fun onScheduledRoomStartingSoon(roomInfo: RoomInfo) {
    }

    open fun onScheduledRoomCancelled(roomInfo: RoomInfo, operator: RoomUser) {
    }

    open fun onRoomEnded(roomInfo: RoomInfo) {
    }

    open fun onCallReceived(roomInfo: RoomInfo, call: RoomCall, extensionInfo: String) {
    }

    open fun onCallCancelled(
        roomInfo: RoomInfo,
        call: RoomCall
    ) {
    }

    open fun onCallAccepted(roomInfo: RoomInfo, call: RoomCall) {
    }

    open fun onCallRejected(
        roomInfo: RoomInfo,
        call: RoomCall,
        reason: CallRejectionReason
    ) {
    }

    open fun onCallTimeout(roomInfo: RoomInfo, call: RoomCall) {
    }

    open fun onCallRevokedByAdmin(
        roomInfo: RoomInfo,
        call: RoomCall,
        operator: RoomUser
    ) {
    }

    /**
     * Unlike the other call callbacks, this one gets no RoomCall, only whether the other device
     * accepted.
     */
    open fun onCallHandledByOtherDevice(roomInfo: RoomInfo, isAccepted: Boolean) {
    }

    open fun onAddedToScheduledRoom(roomInfo: RoomInfo) {
    }

    open fun onRemovedFromScheduledRoom(roomInfo: RoomInfo, operator: RoomUser) {
    }

    open fun onRecordingStarted(roomInfo: RoomInfo, operator: RoomUser) {
    }

    /**
     * Receives the operator and a stop reason along with the room.
     */
    open fun onRecordingStopped(
        roomInfo: RoomInfo,
        operator: RoomUser,
        reason: RecordingStopReason
    ) {
    }
}
