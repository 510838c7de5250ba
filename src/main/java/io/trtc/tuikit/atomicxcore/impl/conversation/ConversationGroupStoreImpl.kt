/*
 * Publishes the conversation manager's list of conversation group names as a read-only state flow.
 * The constructor adds a listener that reloads whenever the groups change, and then loads once
 * itself. Each successful query replaces the whole list.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupState
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ConversationGroupStoreImpl : ConversationGroupStore() {
    private val manager = V2TIMManager.getConversationManager()
    private val groupList = MutableStateFlow<List<String>>(emptyList())

    override val state = ConversationGroupState(groupList.asStateFlow())

    init {
        manager.addConversationListener(object : V2TIMConversationListener() {
            override fun onConversationGroupChanged() = reload()
        })
        reload()
    }

    private fun reload() {
        manager.getConversationGroupList(object : V2TIMValueCallback<List<String>> {
            override fun onSuccess(names: List<String>) {
                groupList.value = names
            }

            // A failed query is dropped, so the flow keeps its last list, which is empty until the
            // first success.
            override fun onError(code: Int, desc: String?) = Unit
        })
    }
}
