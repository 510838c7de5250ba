/*
 * Wraps the callback for answering an invitation this side received to open a device. Only on
 * success is the received invitation for this user and device removed. On error the invitation
 * stays stored and the error is forwarded.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

// ResponseDeviceInvitation ActionCallback
internal class EngineBridgeResponseDeviceInvitationCallback(
    private val userID: String,
    private val device: EngineBridge.DeviceKind,
    private val cb: EngineBridge.ResultCallback,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        // The argument order here is userID first, then device.
        EngineBridge.deviceRequestHandler.removeReceivedDeviceInvitation(userID, device)
        cb.onResult(0, "", "")
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
