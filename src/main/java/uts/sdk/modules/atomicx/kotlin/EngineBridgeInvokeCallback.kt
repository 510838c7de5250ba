/*
 * Passes a JSON API response straight through to ResultCallback. The code is left unchanged, and a
 * null message or null data becomes an empty string.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

// JsonAPIResponseCallback
internal class EngineBridgeInvokeCallback(private val cb: EngineBridge.ResultCallback) :
    TUIRoomDefine.JsonAPIResponseCallback {
    override fun onResponse(code: Int, message: String?, data: String?) {
        cb.onResult(code, message ?: "", data ?: "")
    }
}
