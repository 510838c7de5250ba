package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.MessageListStoreImpl
import kotlinx.coroutines.flow.SharedFlow

/**
 * Message List Store
 *
 * Store for managing the message list of a conversation.
 */
abstract class MessageListStore {

    /**
     * Current state
     */
    abstract fun getState(): MessageListState

    /**
     * Message event stream.
     */
    abstract fun getMessageEventFlow(): SharedFlow<MessageEvent>

    /**
     * Load messages with the given option.
     */
    abstract fun loadMessages(option: MessageLoadOption? = null, completion: CompletionHandler? = null)

    /** Load newer messages */
    abstract fun loadNewerMessages(completion: CompletionHandler? = null)

    /** Load older messages */
    abstract fun loadOlderMessages(completion: CompletionHandler? = null)

    /**
     * Forward messages to the conversation with the given ID.
     */
    abstract fun forwardMessages(
        messageList: List<MessageInfo>,
        option: ForwardMessageOption,
        conversationID: String,
        completion: CompletionHandler? = null
    )

    /**
     * Delete messages.
     */
    abstract fun deleteMessages(messageList: List<MessageInfo>, completion: CompletionHandler? = null)

    /**
     * Send read receipts for the messages in messageList.
     */
    abstract fun sendMessageReadReceipts(messageList: List<MessageInfo>, completion: CompletionHandler? = null)

    /**
     * Each create call builds a separate store, so two calls with the same conversation ID give
     * independent instances with their own state and event flow.
     */
    companion object {
        // Lets Java callers write MessageListStore.create(id) without going through Companion.
        @JvmStatic
        fun create(conversationID: String): MessageListStore = MessageListStoreImpl(conversationID)
    }
}
