/*
 * Fetches a message list through the store, turning any thrown exception into a failed Result
 * rather than letting it propagate.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal class MessageListFetcher(
    private val manager: MessageListStoreImpl,
    private val option: V2TIMMessageListGetOption
) {
    suspend fun fetch(): Result<List<MessageInfo>> {
        return runCatching { manager.fetchMessageList(option) }
    }
}
