/*
 * Declares message sending, with a factory that binds each store to one conversation ID.
 */
package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.MessageInputStoreImpl

abstract class MessageInputStore {

    abstract fun sendMessage(
        payload: SendMessagePayload,
        option: SendMessageOption? = null,
        completion: CompletionHandler? = null
    )

    /**
     * Each create call constructs a separate MessageInputStoreImpl for the given conversationID.
     */
    companion object {
        @JvmStatic
        fun create(conversationID: String): MessageInputStore = MessageInputStoreImpl(conversationID)
    }
}
