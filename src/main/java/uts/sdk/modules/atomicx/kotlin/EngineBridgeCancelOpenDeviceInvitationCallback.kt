/*
 * Wraps the callback for cancelling a device invitation this side has sent. Only on success is the
 * entry for this user and device dropped from deviceRequestHandler, before code 0 is reported. On
 * error the entry stays in place and the error is forwarded.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

// CancelOpenDeviceInvitation ActionCallback
internal class EngineBridgeCancelOpenDeviceInvitationCallback(
    private val userID: String,
    private val device: EngineBridge.DeviceKind,
    private val cb: EngineBridge.ResultCallback,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        EngineBridge.deviceRequestHandler.removeSentDeviceInvitation(userID, device)
        cb.onResult(0, "", "")
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
