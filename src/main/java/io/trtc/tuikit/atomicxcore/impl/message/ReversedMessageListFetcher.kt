/*
 * Fetches a message list through the store and reverses its order, so [a, b, c] returns as [c, b,
 * a]; any thrown exception becomes a failed Result.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal class ReversedMessageListFetcher(
    private val manager: MessageListStoreImpl,
    private val option: V2TIMMessageListGetOption
) {
    suspend fun fetch(): Result<List<MessageInfo>> {
        return runCatching { manager.fetchMessageList(option).reversed() }
    }
}
