/*
 * Handles one received message: it appends the message to the end of the store's list, notifies
 * listeners with it alone, then emits a new-message event.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlinx.coroutines.flow.update

class NewMessageReceiveAction(
    private val store: MessageListStoreImpl,
    private val message: MessageInfo
) {
    fun run() {
        store.messageList.update { messages ->
            messages + message
        }
        store.notifyMessages(listOf(message))
        store.events.tryEmit(MessageEvent.OnReceiveNewMessage(message))
    }
}
