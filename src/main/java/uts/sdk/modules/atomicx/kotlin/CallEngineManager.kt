/*
 * Starts the call engine for one user. initEngine first touches the call store's shared instance,
 * then creates the engine for the context. It then initializes the engine with the app ID, user ID
 * and signature.
 */
package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.call.CallStore

internal object CallEngineManager {
    private const val TAG = "UTS-CallEngineManager: "

    fun initEngine(context: Context, sdkAppID: Int, userID: String, userSig: String) {
        // The call store hears the engine's call events from the first one on.
        CallStore.shared
        TUICallEngine.createInstance(context).init(sdkAppID, userID, userSig, object : TUICommonDefine.Callback {
            override fun onSuccess() {
                Logger.i("${TAG}TUICallEngine init success")
            }

            // A failed init is only logged, and the caller is not told.
            override fun onError(errCode: Int, errMsg: String?) {
                Logger.e("${TAG}TUICallEngine init failed, code: $errCode, message: ${errMsg ?: ""}")
            }
        })
    }
}
