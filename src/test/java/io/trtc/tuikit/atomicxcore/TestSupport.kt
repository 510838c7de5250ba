/*
 * Shared test helpers that drain the main looper, record how an operation completed, log a user in
 * and capture JS callback calls.
 */
package io.trtc.tuikit.atomicxcore

import android.os.Looper
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import io.dcloud.uts.UTSCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import org.robolectric.Shadows.shadowOf

/** Runs what the main looper holds, the stores' coroutines included. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Records how an operation completed: "ok", or the failure's code. */
class Completion : CompletionHandler {
    var result: String? = null

    override fun onSuccess() {
        result = "ok"
    }

    override fun onFailure(code: Int, desc: String) {
        // Only the code is kept, as text: a failure with code -1 leaves "-1", and desc is dropped.
        result = code.toString()
    }
}

/** Logs the user in to the chat replacement. */
fun login(userID: String) = V2TIMManager.getInstance().login(userID, "", object : V2TIMCallback {
    override fun onSuccess() = Unit
    // A failed login throws AssertionError from the callback.
    override fun onError(code: Int, desc: String?) = throw AssertionError(desc)
})

/** A JS callback that records its tag and arguments in calls. */
fun recordingCallback(calls: MutableList<List<Any?>>, tag: String) = object : UTSCallback() {
    override fun invoke(vararg args: Any?) {
        // A call with tag "a" and arguments 1 and 2 is stored as ["a", 1, 2].
        calls.add(listOf(tag) + args)
    }
}
