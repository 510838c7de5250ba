/*
 * Turns the result of an invite-users call into a single ResultCallback reply. On success it
 * builds a JSON object whose "results" member maps each key of the engine's map to its invitation
 * code, converted by Codec, and sends it as a string with code 0. On error it forwards the numeric
 * code and message with empty data.
 */
package uts.sdk.modules.atomicx.kotlin

import com.google.gson.JsonObject
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager

// InviteUsersCallback
internal class EngineBridgeCallUserToRoomCallback(private val cb: EngineBridge.ResultCallback) :
    TUIConferenceInvitationManager.InviteUsersCallback {
    override fun onSuccess(resultMap: Map<String, TUIConferenceInvitationManager.InvitationCode>) {
        val resultsJson = JsonObject()
        // An empty result map still produces an empty "results" object rather than omitting the
        // member.
        for ((key, value) in resultMap) {
            resultsJson.addProperty(key, EngineBridge.Codec.invitationCodeToTs(value))
        }
        val data = JsonObject()
        data.add("results", resultsJson)
        cb.onResult(0, "", EngineBridge.Codec.stringify(data))
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
