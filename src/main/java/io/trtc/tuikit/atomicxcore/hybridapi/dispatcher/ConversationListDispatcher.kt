/*
 * Exposes a ConversationListStore's conversation list, has-more flag and total unread count to the
 * hybrid layer. A request for one of these names is answered with its current value.
 * startObserving launches three independent collectors, and each pushes every new value under a
 * key copied from listenerKeyTemplate with only the name replaced.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

internal class ConversationListDispatcher(
    private val store: ConversationListStore,
    val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit,
) : Dispatcher(onEvent) {

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val s = store.state
        // The when matches exact names, so a misspelled or unsupported name dispatches nothing.
        when (key.name) {
            "conversationList" -> dispatchEvent(key, mapOf("conversationList" to s.conversationList.value))
            "hasMoreConversations" -> dispatchEvent(key, mapOf("hasMoreConversations" to s.hasMoreConversations.value))
            "totalUnreadCount" -> dispatchEvent(key, mapOf("totalUnreadCount" to s.totalUnreadCount.value))
        }
    }

    override fun startObserving() {
        // state is read once and shared by all three collectors.
        val s = store.state
        observerScope.launch {
            s.conversationList.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "conversationList"),
                    mapOf("conversationList" to value)
                )
            }
        }
        // hasMoreConversations is pushed by its own collector, so the receiver sees list and flag
        // changes as separate events.
        observerScope.launch {
            s.hasMoreConversations.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreConversations"),
                    mapOf("hasMoreConversations" to value)
                )
            }
        }
        observerScope.launch {
            s.totalUnreadCount.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "totalUnreadCount"),
                    mapOf("totalUnreadCount" to value)
                )
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
