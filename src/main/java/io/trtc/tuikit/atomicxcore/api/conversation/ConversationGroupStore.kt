/*
 * Exposes the group names as a StateFlow, and create builds a new store instance on every call.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import io.trtc.tuikit.atomicxcore.impl.conversation.ConversationGroupStoreImpl
import kotlinx.coroutines.flow.StateFlow

data class ConversationGroupState(
    val groupList: StateFlow<List<String>>,
)

/** The names of the logged-in user's conversation groups, loaded on creation and kept current. */
abstract class ConversationGroupStore {
    abstract val state: ConversationGroupState

    companion object {
        @JvmStatic
        fun create(): ConversationGroupStore = ConversationGroupStoreImpl()
    }
}
