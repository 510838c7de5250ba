/*
 * Wraps the callback for withdrawing this side's own request to open a device. Only on success is
 * the sent application for that device removed from deviceRequestHandler. On error the stored
 * application is kept and the error is forwarded.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

// CancelOpenDeviceRequest ActionCallback
internal class EngineBridgeCancelOpenDeviceRequestCallback(
    private val device: EngineBridge.DeviceKind,
    private val cb: EngineBridge.ResultCallback,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        EngineBridge.deviceRequestHandler.removeSentDeviceApplication(device)
        cb.onResult(0, "", "")
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
