/*
 * Receives one page of messages from the IM SDK for a load and converts it into the store's
 * message form. It then hands both forms to a MessageLoadTask that runs in the store's coroutine
 * scope. An error goes straight to the handler and leaves the store unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import kotlinx.coroutines.launch

internal class MessageListCallback(
    private val loadOption: MessageLoadOption,
    private val owner: MessageListStoreImpl,
    private val completion: CompletionHandler?,
    private val refresh: Boolean
) : V2TIMValueCallback<List<V2TIMMessage>> {

    override fun onError(code: Int, desc: String) {
        completion?.onFailure(code, desc)
    }

    override fun onSuccess(messages: List<V2TIMMessage>) {
        // OLDER pages are reversed before conversion. The raw `messages` still go to the task in SDK
        // order.
        val orderedMessages = if (loadOption.direction == MessageLoadDirection.OLDER) {
            messages.reversed()
        } else {
            messages
        }
        val messageInfos = owner.toMessageInfos(orderedMessages)
        // Conversion runs before the launch, inside the callback; only the task runs within the
        // store's scope.
        owner.scope.launch {
            MessageLoadTask(owner, messageInfos, loadOption, messages, completion, refresh).run()
        }
    }
}
