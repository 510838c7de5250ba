/*
 * Wraps the callback for answering another user's request to open a device. Only on success is the
 * received application dropped from deviceRequestHandler before code 0 is reported, so a failed
 * response leaves it available to answer again.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

// ResponseDeviceApplication ActionCallback
internal class EngineBridgeResponseDeviceApplicationCallback(
    private val device: EngineBridge.DeviceKind,
    private val userID: String,
    private val cb: EngineBridge.ResultCallback,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        // The argument order here is device first, then userID.
        EngineBridge.deviceRequestHandler.removeReceivedDeviceApplication(device, userID)
        cb.onResult(0, "", "")
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
