/*
 * Packages one page of scheduled conferences. The conference info list is converted by Codec into
 * "scheduledRoomList" and sent together with the paging cursor as a JSON string under code 0.
 * Errors forward the code and message with no data.
 */
package uts.sdk.modules.atomicx.kotlin

import com.google.gson.JsonObject
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager

// FetchScheduledConferenceListCallback
internal class EngineBridgeGetScheduledRoomListCallback(private val cb: EngineBridge.ResultCallback) :
    TUIConferenceListManager.FetchScheduledConferenceListCallback {
    override fun onSuccess(result: TUIConferenceListManager.ScheduledConferenceListResult) {
        val data = JsonObject()
        data.add("scheduledRoomList", EngineBridge.Codec.conferenceInfoListToJson(result.conferenceInfoList))
        // A null cursor becomes an empty string, so callers always receive a string.
        data.addProperty("cursor", result.cursor ?: "")
        cb.onResult(0, "", EngineBridge.Codec.stringify(data))
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
