/*
 * Builds an SDK message from one send payload and its options. It then sends the message to one
 * conversation through MessageListStoreImpl inside a main-thread coroutine and reports the result
 * to the completion.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMPushInfo
import com.tencent.imsdk.v2.V2TIMSendMessageOption
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.CustomMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FaceMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.SendMessageOption
import io.trtc.tuikit.atomicxcore.api.message.SendMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

/** Sends to one conversation ("c2c_" + user ID or "group_" + group ID). */
class MessageInputStoreImpl(private val conversationID: String) : MessageInputStore() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun sendMessage(payload: SendMessagePayload, option: SendMessageOption?, completion: CompletionHandler?) {
        val manager = V2TIMManager.getMessageManager()
        // The when covers every payload type, so each payload maps to a single SDK create call.
        // For video, the format is the text after the last dot of the local path, so clip.mp4
        // gives mp4. For files, an empty fileName is replaced by the local file's name, so
        // /a/report.pdf gives report.pdf. Face and custom data are sent as the string's UTF-8
        // bytes.
        val message = when (payload) {
            is TextMessagePayload -> manager.createTextMessage(payload.text)
            is ImageMessagePayload -> manager.createImageMessage(payload.originalImagePath)
            is VideoMessagePayload -> manager.createVideoMessage(
                payload.localVideoPath, payload.localVideoPath?.substringAfterLast('.'), payload.duration, payload.localSnapshotPath
            )
            is AudioMessagePayload -> manager.createSoundMessage(payload.resourceUrl, payload.duration)
            is FileMessagePayload -> manager.createFileMessage(
                payload.localFilePath, payload.fileName.ifEmpty { payload.localFilePath?.let { File(it).name } }
            )
            is FaceMessagePayload -> manager.createFaceMessage(payload.index, payload.data.toByteArray())
            is CustomMessagePayload -> manager.createCustomMessage(payload.data.toByteArray(), payload.description, payload.extension)
        }
        // With no option, the message keeps the SDK's own read-receipt setting and no send option
        // is passed. With one, needReadReceipt is set on the message itself rather than on the
        // send option.
        val sendOption = option?.let {
            message.isNeedReadReceipt = it.needReadReceipt
            V2TIMSendMessageOption().apply {
                priority = it.priority
                isOnlineUserOnly = it.isOnlineUserOnly
                // Push info is attached only when a title or a description is given, and the other
                // one may stay null inside it.
                if (it.pushTitle != null || it.pushDescription != null) {
                    pushInfo = V2TIMPushInfo().apply {
                        title = it.pushTitle
                        desc = it.pushDescription
                    }
                }
            }
        }
        // The message is built on the caller's thread and sent on the main thread; only a
        // GroupOperationError thrown by send reaches onFailure.
        scope.launch {
            try {
                MessageListStoreImpl.send(message, conversationID, sendOption)
                completion?.onSuccess()
            } catch (e: GroupOperationError) {
                completion?.onFailure(e.code, e.desc)
            }
        }
    }
}
