/*
 * Adapts an engine ActionCallback to ResultCallback: success reports code 0 with empty message and
 * data, while an error forwards its numeric value and message with empty data.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

// ActionCallback
internal class EngineBridgeActionCallback(private val cb: EngineBridge.ResultCallback) :
    TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        cb.onResult(0, "", "")
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
