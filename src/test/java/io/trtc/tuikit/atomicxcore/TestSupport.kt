package io.trtc.tuikit.atomicxcore

import android.os.Looper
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
        result = code.toString()
    }
}
