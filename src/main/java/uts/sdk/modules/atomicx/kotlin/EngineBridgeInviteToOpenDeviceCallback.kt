/*
 * Tracks the outcome of an invitation asking one user to open a device. Every terminal outcome
 * clears the sent invitation that deviceRequestHandler stores under the constructor's userID and
 * device. For acceptance, rejection and timeout, the stored invitation is read before removal so
 * it can be included in a roomParticipantListener event. When no stored entry exists, no event is
 * sent but the callback still fires. Cancellation and error remove the entry without emitting
 * anything.
 */
package uts.sdk.modules.atomicx.kotlin

import com.google.gson.JsonObject
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

// InviteToOpenDevice RequestCallback
internal class EngineBridgeInviteToOpenDeviceCallback(
    private val userID: String,
    private val device: EngineBridge.DeviceKind,
    private val cb: EngineBridge.ResultCallback,
) : TUIRoomDefine.RequestCallback {
    /**
     * The requestID and peerUserID passed in are ignored; the lookup uses only the userID and
     * device this callback was built with.
     */
    override fun onAccepted(requestID: String?, peerUserID: String?) {
        val info = EngineBridge.deviceRequestHandler.getSentDeviceInvitation(userID, device)
        // The info is fetched before removal because removing first would leave nothing to encode;
        // an entry already removed elsewhere suppresses the event.
        if (info != null) {
            EngineBridge.deviceRequestHandler.removeSentDeviceInvitation(userID, device)
            EngineBridge.emit("roomParticipantListener.onDeviceInvitationAccepted", JsonObject().apply {
                add("invitation", EngineBridge.Codec.requestToDeviceRequestInfo(info))
                add("operator", EngineBridge.Codec.userInfoToJson(info.toUser))
            })
        }
        // Reports code 0 whether or not an event was emitted.
        cb.onResult(0, "", "")
    }
    /**
     * A rejection still reports code 0 to the caller, because the decline reaches listeners only
     * through the onDeviceInvitationDeclined event.
     */
    override fun onRejected(requestID: String?, peerUserID: String?, message: String?) {
        val info = EngineBridge.deviceRequestHandler.getSentDeviceInvitation(userID, device)
        if (info != null) {
            EngineBridge.deviceRequestHandler.removeSentDeviceInvitation(userID, device)
            EngineBridge.emit("roomParticipantListener.onDeviceInvitationDeclined", JsonObject().apply {
                add("invitation", EngineBridge.Codec.requestToDeviceRequestInfo(info))
                add("operator", EngineBridge.Codec.userInfoToJson(info.toUser))
            })
        }
        cb.onResult(0, "", "")
    }
    /**
     * Emits no event; it only clears the entry and reports code 0.
     */
    override fun onCancelled(requestID: String?, peerUserID: String?) {
        EngineBridge.deviceRequestHandler.removeSentDeviceInvitation(userID, device)
        cb.onResult(0, "", "")
    }
    /**
     * Unlike acceptance and rejection, the timeout event carries only "invitation" and has no
     * "operator".
     */
    override fun onTimeout(requestID: String?, peerUserID: String?) {
        val info = EngineBridge.deviceRequestHandler.getSentDeviceInvitation(userID, device)
        if (info != null) {
            EngineBridge.deviceRequestHandler.removeSentDeviceInvitation(userID, device)
            EngineBridge.emit("roomParticipantListener.onDeviceInvitationTimeout", JsonObject().apply {
                add("invitation", EngineBridge.Codec.requestToDeviceRequestInfo(info))
            })
        }
        cb.onResult(0, "", "")
    }
    /**
     * The entry is cleared even on failure so no stale invitation remains. A null message is
     * passed on as an empty string.
     */
    override fun onError(requestID: String?, peerUserID: String?, error: TUICommonDefine.Error, message: String?) {
        EngineBridge.deviceRequestHandler.removeSentDeviceInvitation(userID, device)
        cb.onResult(error.value, message ?: "", "")
    }
}
