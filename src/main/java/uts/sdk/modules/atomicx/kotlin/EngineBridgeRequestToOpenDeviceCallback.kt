/*
 * Tracks the outcome of this side's request to open a device. Every terminal outcome clears the
 * sent application that deviceRequestHandler stores for this device. For approval, rejection and
 * timeout, the stored application is read first so it can be encoded into a
 * roomParticipantListener event under "request". If nothing is stored, no event is sent but the
 * callback still fires. Cancellation and error remove the entry silently.
 */
package uts.sdk.modules.atomicx.kotlin

import com.google.gson.JsonObject
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

// RequestToOpenDevice RequestCallback
internal class EngineBridgeRequestToOpenDeviceCallback(
    private val device: EngineBridge.DeviceKind,
    private val cb: EngineBridge.ResultCallback,
) : TUIRoomDefine.RequestCallback {
    /**
     * The lookup uses only the device kind; the requestID and userID arguments are not consulted.
     */
    override fun onAccepted(requestID: String?, userID: String?) {
        val info = EngineBridge.deviceRequestHandler.getSentDeviceApplication(device)
        // The info is read before removal so it can still be encoded. A missing entry skips the
        // event, which avoids emitting twice for one request.
        if (info != null) {
            EngineBridge.deviceRequestHandler.removeSentDeviceApplication(device)
            EngineBridge.emit("roomParticipantListener.onDeviceRequestApproved", JsonObject().apply {
                add("request", EngineBridge.Codec.requestToDeviceRequestInfo(info))
                add("operator", EngineBridge.Codec.userInfoToJson(info.toUser))
            })
        }
        cb.onResult(0, "", "")
    }
    /**
     * A rejection is still reported to the caller as code 0; the refusal itself is delivered
     * through the onDeviceRequestRejected event.
     */
    override fun onRejected(requestID: String?, userID: String?, message: String?) {
        val info = EngineBridge.deviceRequestHandler.getSentDeviceApplication(device)
        if (info != null) {
            EngineBridge.deviceRequestHandler.removeSentDeviceApplication(device)
            EngineBridge.emit("roomParticipantListener.onDeviceRequestRejected", JsonObject().apply {
                add("request", EngineBridge.Codec.requestToDeviceRequestInfo(info))
                add("operator", EngineBridge.Codec.userInfoToJson(info.toUser))
            })
        }
        cb.onResult(0, "", "")
    }
    /**
     * Cancellation only clears the stored application and emits no event.
     */
    override fun onCancelled(requestID: String?, userID: String?) {
        EngineBridge.deviceRequestHandler.removeSentDeviceApplication(device)
        cb.onResult(0, "", "")
    }
    /**
     * The timeout event carries only "request", with no "operator" field.
     */
    override fun onTimeout(requestID: String?, userID: String?) {
        val info = EngineBridge.deviceRequestHandler.getSentDeviceApplication(device)
        if (info != null) {
            EngineBridge.deviceRequestHandler.removeSentDeviceApplication(device)
            EngineBridge.emit("roomParticipantListener.onDeviceRequestTimeout", JsonObject().apply {
                add("request", EngineBridge.Codec.requestToDeviceRequestInfo(info))
            })
        }
        cb.onResult(0, "", "")
    }
    /**
     * The entry is removed on failure as well, and a null message becomes an empty string.
     */
    override fun onError(requestID: String?, userID: String?, error: TUICommonDefine.Error, message: String?) {
        EngineBridge.deviceRequestHandler.removeSentDeviceApplication(device)
        cb.onResult(error.value, message ?: "", "")
    }
}
