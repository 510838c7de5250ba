/*
 * Receives download events for an audio message and relays them to the message action store.
 * Progress is passed straight through, and a failure zeroes progress before the handler hears of
 * it. On success, an audio payload is built from the local path and applied, and then the download
 * completes.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload

internal class AudioDownloadCallback(
    private val downloader: MessageActionStoreImpl,
    private val completion: CompletionHandler?,
    private val localPath: String
) : V2TIMDownloadCallback {

    override fun onError(code: Int, desc: String) {
        downloader.setProgress(0)
        completion?.onFailure(code, desc)
    }

    override fun onProgress(progress: V2TIMElem.V2ProgressInfo) {
        downloader.reportProgress(progress)
    }

    /**
     * Builds the audio payload through the updater with the downloaded `localPath`. Audio results carry no
     * quality, so `null` is passed.
     */
    override fun onSuccess() {
        val updated = downloader.updatePayload(
            payload = AudioMessagePayload(),
            updater = AudioUrlPayloadUpdater(localPath)
        )
        downloader.applyResult(quality = null, updatedPayload = updated)
        // Success is reported only after applyResult has run, so the store already holds the new
        // payload when the handler is called.
        completion?.onSuccess()
    }
}
