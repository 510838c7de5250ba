/*
 * Logs the raw JSON of an experimental call and hands it unchanged to the shared room engine,
 * whose callback answers the caller directly.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

/** Hands the hybrid side's experimental calls to the room engine. */
object ExperimentalApiInvoker {
    fun callExperimentalAPI(jsonData: String, callback: TUIRoomDefine.ExperimentalAPIResponseCallback) {
        Logger.i("callExperimentalAPI: $jsonData")
        TUIRoomEngine.sharedInstance().callExperimentalAPI(jsonData, callback)
    }
}
