/*
 * Applies one loaded page of messages to the list store. First, on the caller's context, it
 * prepares the page. Then, on Main, it merges the page into the message list, sets the paging
 * flags from the SDK page size, notifies listeners and reports success. Last, it passes the
 * prepared result to applyLoaded.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessageLoadTask(
    private val store: MessageListStoreImpl,
    private val messages: ArrayList<MessageInfo>,
    private val option: MessageLoadOption,
    private val sdkMessages: List<V2TIMMessage>,
    private val handler: CompletionHandler?,
    private val replace: Boolean
) {
    suspend fun run() {
        // The filtered result is held until the Main block ends and is then passed to applyLoaded.
        val filtered = store.prepareMessages(messages)
        withContext(Dispatchers.Main) {
            val current = store.messageList
            // Either take the loaded page as the whole list or add it on the side it was loaded from
            while (true) {
                val oldValue = current.value
                val newValue = when {
                    replace -> messages
                    option.direction == MessageLoadDirection.OLDER -> messages + oldValue
                    else -> oldValue + messages
                }
                // If another writer changed the list after it was read, the merge is redone from
                // the newer value. An update made in between is therefore never overwritten.
                if (current.compareAndSet(oldValue, newValue)) {
                    break
                }
            }
            // The flags count sdkMessages, not messages, so the raw SDK page size decides whether
            // more remain.
            store.hasMoreOlder.value = if (option.direction == MessageLoadDirection.OLDER) {
                // With pageCount 20, an SDK page of 20 keeps hasMoreOlder true and 15 makes
                // it false. The other flag keeps its value.
                sdkMessages.size >= option.pageCount
            } else {
                store.hasMoreOlder.value
            }
            store.hasMoreNewer.value = if (option.direction == MessageLoadDirection.NEWER) {
                sdkMessages.size >= option.pageCount
            } else {
                store.hasMoreNewer.value
            }
            // Listeners get only the loaded page, not the merged list, while the handler gets no
            // data.
            store.notifyMessages(messages)
            handler?.onSuccess()
        }
        store.applyLoaded(filtered)
    }
}
