/*
 * Sends usage reports through experimental APIs of the room engine and the chat SDK. Both reports
 * carry the framework kept here, which stays 0 until setFramework runs, so it must be set before
 * reporting.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager
import org.json.JSONObject

/** Where a feature was opened from, as the usage reports number it. */
enum class InteractionMetrics(val value: Int) {
    CHAT_INVOKE_CALL(1301),
    CHAT_INVOKE_ROOM(1302),
}

/** Usage reports: which UI platform and framework the kit runs in, and which features are used. */
object DataReport {
    private var framework = 0

    /** The UI platform (52: uni-app), for the room engine. */
    @JvmStatic
    fun reportUIPlatform(platform: Int) {
        // The room engine receives {"api":"setUIPlatform","params":{"platform":…,"framework":…}}
        // as one string, with no callback.
        val params = JSONObject().put("platform", platform).put("framework", framework)
        TUIRoomEngine.sharedInstance().callExperimentalAPI(JSONObject().put("api", "setUIPlatform").put("params", params).toString(), null)
    }

    /** The framework that later reports name. */
    @JvmStatic
    fun setFramework(framework: Int) {
        this.framework = framework
    }

    /** A feature opened from another, for the chat SDK's usage report. */
    @JvmStatic
    fun reportInteractionMetrics(metrics: InteractionMetrics) {
        // Sent with no callback, so a failed report goes unseen here.
        val data = JSONObject().put("UIComponentType", metrics.value).put("framework", framework)
        V2TIMManager.getInstance().callExperimentalAPI("reportTUIFeatureUsage", data.toString(), null)
    }
}
