/*
 * Publishes a finished load to the list store, sets each direction's more-available flag from its
 * page size, applies the messages, and then signals success.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption

internal class LoadResultApplier(
    private val manager: MessageListStoreImpl,
    private val messages: MutableList<MessageInfo>,
    private val olderMessages: List<MessageInfo>,
    private val loadOption: MessageLoadOption,
    private val newerMessages: List<MessageInfo>,
    private val completion: CompletionHandler?
) {
    suspend fun apply() {
        manager.messageList.value = messages
        // A full page suggests more remain: with pageCount 20, 20 older messages gives true and 19
        // gives false.
        manager.hasMoreOlder.value = olderMessages.size >= loadOption.pageCount
        manager.hasMoreNewer.value = newerMessages.size >= loadOption.pageCount
        manager.applyMessages(messages)
        completion?.onSuccess()
    }
}
