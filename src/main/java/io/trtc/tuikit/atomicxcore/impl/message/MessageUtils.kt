/*
 * Stateless helpers for message lists. One matches IM SDK messages against a prefixed conversation
 * ID. The other drops messages by ID and marks quotes of the dropped messages as DELETED.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus

/**
 * Checks whether a [V2TIMMessage] belongs to the provided conversationID.
 */
fun isMessageInConversation(message: V2TIMMessage, conversationID: String): Boolean {
    // A conversationID with neither prefix leaves both userID and groupID null, so no message can
    // match and the result is false.
    val isC2C = conversationID.startsWith("c2c_")
    val isGroup = conversationID.startsWith("group_")

    val userID = if (isC2C) {
        conversationID.replaceFirst("c2c_", "")
    } else null

    val groupID = if (isGroup) {
        conversationID.replaceFirst("group_", "")
    } else null

    // The group ID wins over the user ID, so a group message only matches "group_" conversations.
    // For example, "group_abc" matches groupID "abc".
    return if (!message.groupID.isNullOrEmpty()) {
        message.groupID == groupID
    } else if (!message.userID.isNullOrEmpty()) {
        message.userID == userID
    } else {
        false
    }
}

/**
 * 从消息列表中过滤掉指定ID的消息，并将被过滤消息的引用消息状态更新为 DELETED。
 *
 * @param messages 消息列表
 * @param messageIDs 需要过滤掉的消息ID集合
 * @return 过滤后的消息列表，其中原消息引用已被删除时更新为 DELETED 状态
 */
fun filterOutMessages(
    messages: List<MessageInfo>,
    messageIDs: Set<String>
): List<MessageInfo> {
    return messages
        .filter { it.msgID !in messageIDs }
        .map { message ->
            val quote = message.quoteInfo ?: return@map message
            // Only quotes pointing at a removed message change. Quotes already DELETED keep the
            // same instance, so no copy is made.
            if (quote.msgID !in messageIDs) return@map message
            if (quote.status == MessageStatus.DELETED) return@map message
            message.copy(
                quoteInfo = quote.copy(status = MessageStatus.DELETED)
            )
        }
}
