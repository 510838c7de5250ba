/*
 * Receives download events for a video at a chosen quality and relays them to the message action
 * store. Progress is passed through, and a failure zeroes progress and then informs the handler.
 * On success, a video payload carrying the local path is applied, and then the download completes.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal class VideoDownloadCallback(
    private val downloader: MessageActionStoreImpl,
    private val quality: MediaQuality,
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

    override fun onSuccess() {
        val updated = downloader.updatePayload(
            payload = VideoMessagePayload(),
            updater = VideoPathSetter(localPath)
        )
        // Unlike the audio callback, this one passes the requested quality along with the result.
        downloader.applyResult(quality, updated)
        completion?.onSuccess()
    }
}
