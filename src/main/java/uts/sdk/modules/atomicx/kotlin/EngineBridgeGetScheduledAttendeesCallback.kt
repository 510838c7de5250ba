/*
 * Packages one page of scheduled attendees. The attendee list becomes "attendees" through Codec,
 * and the paging cursor and total count are added alongside it. The object is then sent as a JSON
 * string with code 0, while errors pass through with empty data.
 */
package uts.sdk.modules.atomicx.kotlin

import com.google.gson.JsonObject
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager

// FetchScheduledAttendeesCallback
internal class EngineBridgeGetScheduledAttendeesCallback(private val cb: EngineBridge.ResultCallback) :
    TUIConferenceListManager.FetchScheduledAttendeesCallback {
    override fun onSuccess(result: TUIConferenceListManager.ScheduledAttendeesResult) {
        val data = JsonObject()
        data.add("attendees", EngineBridge.Codec.attendeeListToJson(result.scheduleAttendees))
        // A null cursor is sent as an empty string so the field is always a string.
        data.addProperty("cursor", result.cursor ?: "")
        // The engine's totalAttendeeCount is published under the key "totalAttendeesCount".
        data.addProperty("totalAttendeesCount", result.totalAttendeeCount)
        cb.onResult(0, "", EngineBridge.Codec.stringify(data))
    }
    override fun onError(error: TUICommonDefine.Error, message: String) {
        cb.onResult(error.value, message, "")
    }
}
