/*
 * Packages a page of pending invitations for the bridge. The invitation list is converted by Codec
 * into "calls" and sent with the paging cursor as a JSON string under code 0. Errors forward the
 * code and message with no data.
 */
package uts.sdk.modules.atomicx.kotlin

import com.google.gson.JsonObject
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager

// GetInvitationListCallback
internal class EngineBridgeGetPendingCallsCallback(private val cb: EngineBridge.ResultCallback) :
    TUIConferenceInvitationManager.GetInvitationListCallback {
    override fun onSuccess(result: TUIConferenceInvitationManager.InvitationListResult) {
        val data = JsonObject()
        data.add("calls", EngineBridge.Codec.invitationListToJson(result.invitationList))
        // A null cursor is sent as an empty string, so the "cursor" member is always present and
        // always a string.
        data.addProperty("cursor", result.cursor ?: "")
        cb.onResult(0, "", EngineBridge.Codec.stringify(data))
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
