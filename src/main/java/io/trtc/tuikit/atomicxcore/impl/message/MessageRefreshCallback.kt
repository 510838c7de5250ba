/*
 * Handles the SDK's reply to a message refresh. An error reaches the handler, and a fetched page
 * is converted and published before success is signalled.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class MessageRefreshCallback(
    private val manager: MessageListStoreImpl,
    private val completion: CompletionHandler?
) : V2TIMValueCallback<List<V2TIMMessage>> {

    override fun onError(code: Int, desc: String?) {
        // Here desc may be null, so the handler gets an empty string instead.
        completion?.onFailure(code, desc ?: "")
    }

    /**
     * Replaces `messageList` wholesale with the fetched page. Every message is marked read,
     * whatever its stored state.
     */
    override fun onSuccess(messages: List<V2TIMMessage>) {
        val messageInfos = manager.toMessageInfos(messages)
        val readMessageList = messageInfos.map { it.copy(isRead = true) }
        manager.messageList.value = readMessageList
        completion?.onSuccess()
    }
}
