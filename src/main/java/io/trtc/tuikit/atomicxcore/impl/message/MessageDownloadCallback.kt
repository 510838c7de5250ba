/*
 * Relays an SDK media download's progress, failure and completion to the repository and an
 * optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MediaQuality

class MessageDownloadCallback(
    private val repository: MessageActionStoreImpl,
    private val quality: MediaQuality,
    private val mediaPath: String,
    private val handler: CompletionHandler?,
) : V2TIMDownloadCallback {
    override fun onError(code: Int, desc: String) {
        // A failed download resets progress to 0 before the handler is told.
        repository.setProgress(0)
        handler?.onFailure(code, desc)
    }

    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        repository.reportProgress(progressInfo)
    }

    override fun onSuccess() {
        // The resolved path is stored for this quality before the handler is called, so the
        // handler can read it at once.
        repository.setQualityPath(quality, repository.resolvePath(quality, mediaPath))
        handler?.onSuccess()
    }
}
