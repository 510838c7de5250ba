/*
 * Publishes three read-only state flows: the first page of conversations, whether more
 * conversations exist, and the total unread count. Construction registers a listener and loads
 * once. Each conversation change reruns both queries, and their results land independently. Every
 * load starts again from position 0, so the list never holds more than PAGE_COUNT entries and
 * never accumulates later pages.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListState
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.impl.common.toMessageInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ConversationListStoreImpl : ConversationListStore() {
    private val manager = V2TIMManager.getConversationManager()
    private val conversationList = MutableStateFlow<List<ConversationInfo>>(emptyList())
    private val hasMoreConversations = MutableStateFlow(false)
    private val totalUnreadCount = MutableStateFlow(0L)

    override val state = ConversationListState(
        conversationList.asStateFlow(),
        hasMoreConversations.asStateFlow(),
        totalUnreadCount.asStateFlow()
    )

    init {
        manager.addConversationListener(object : V2TIMConversationListener() {
            override fun onConversationChanged() = reload()
        })
        reload()
    }

    private fun reload() {
        // The start is fixed at 0 and the count at PAGE_COUNT. Conversations past the hundredth
        // show up only as hasMoreConversations being true.
        manager.getConversationList(0, PAGE_COUNT, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(result: V2TIMConversationResult) {
                conversationList.value = result.conversationList.map {
                    ConversationInfo(
                        it.conversationID, it.showName, it.faceUrl, it.unreadCount,
                        it.lastMessage?.toMessageInfo(), it.conversationGroupList.toList()
                    )
                }
                // isFinished is false when more conversations lie past this page. For example, 250
                // conversations give 100 entries here and a flag of true.
                hasMoreConversations.value = !result.isFinished
            }

            override fun onError(code: Int, desc: String?) = Unit
        })
        manager.getTotalUnreadMessageCount(object : V2TIMValueCallback<Long> {
            override fun onSuccess(total: Long) {
                totalUnreadCount.value = total
            }

            override fun onError(code: Int, desc: String?) = Unit
        })
    }

    private companion object {
        const val PAGE_COUNT = 100
    }
}
