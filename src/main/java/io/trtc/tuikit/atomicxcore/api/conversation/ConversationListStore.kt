/*
 * Defines a conversation row, the list's observable state, and a factory that builds a new store
 * on every call.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.impl.conversation.ConversationListStoreImpl
import kotlinx.coroutines.flow.StateFlow

/** One conversation: "c2c_" + user ID or "group_" + group ID. */
data class ConversationInfo(
    var conversationID: String,
    var showName: String? = null,
    var avatarURL: String? = null,
    var unreadCount: Int = 0,
    var lastMessage: MessageInfo? = null,
    var conversationGroupList: List<String> = emptyList(),
)

/**
 * totalUnreadCount is a Long, while each row's unreadCount is an Int.
 */
data class ConversationListState(
    val conversationList: StateFlow<List<ConversationInfo>>,
    val hasMoreConversations: StateFlow<Boolean>,
    val totalUnreadCount: StateFlow<Long>,
)

/** The logged-in user's conversations, the latest first, loaded on creation and kept current. */
abstract class ConversationListStore {
    abstract val state: ConversationListState

    companion object {
        @JvmStatic
        fun create(): ConversationListStore = ConversationListStoreImpl()
    }
}
