/*
 * Receives the SDK's result for a merged-message list and converts each SDK message to
 * MessageInfo. On the repository's scope it then marks all of them read and clears their
 * read-receipt requests in parallel. It reports success only after both steps finish. Errors go
 * straight to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.message.MergedMessageListCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.toMessageInfo
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MergedMessageListCallback(
    private val repository: MessageActionStoreImpl,
    private val handler: MergedMessageListCompletionHandler,
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onError(code: Int, desc: String?) {
        // A null description reaches the handler as an empty string.
        handler.onFailure(code, desc ?: "")
    }

    override fun onSuccess(result: List<V2TIMMessage>?) {
        // A null result counts as an empty list, so success is still reported.
        val messages = result?.map { it.toMessageInfo() } ?: emptyList()
        repository.scope.launch {
            val markRead = async { MessageActionStoreImpl.markAllRead(repository, messages) }
            val clearReceipts = async { MessageActionStoreImpl.clearNeedReadReceipt(repository, messages) }
            // Both awaits come before onSuccess, so the handler gets the list only after both
            // updates are done.
            markRead.await()
            clearReceipts.await()
            handler.onSuccess(messages)
        }
    }
}
