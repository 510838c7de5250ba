/*
 * Relays six reaction and read-receipt lists, with their has-more flags, from a
 * MessageActionStore's state to a hybrid bridge as named events. startObserving launches one
 * collector per state field. Each emission goes out under a copy of the listener key template
 * renamed to that field, with a one-entry map whose key matches the name. dispatchCurrentState
 * answers one key on request by reading the field's current value instead of waiting for a change.
 * stopObserving clears the inherited key set.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * Event names and payload keys are the same string literals in startObserving and
 * dispatchCurrentState, so renaming a field means changing both places.
 */
class MessageActionDispatcher(
    private val store: MessageActionStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (eventName: String, jsonData: String) -> Unit,
) : Dispatcher(onEvent) {

    override fun startObserving() {
        val messageState = store.state

        // 使用协程实现并发监听（在同一个协程上下文中）
        observerScope.launch {
            messageState.reactionUserList.collect { userList: List<UserProfile> ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "reactionUserList"),
                    mapOf("reactionUserList" to userList)
                )
            }
        }

        observerScope.launch {
            messageState.hasMoreReactionUsers.collect { hasMore: Boolean ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreReactionUsers"),
                    mapOf("hasMoreReactionUsers" to hasMore)
                )
            }
        }

        observerScope.launch {
            messageState.unreadMemberList.collect { members: List<GroupMember> ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "unreadMemberList"),
                    mapOf("unreadMemberList" to members)
                )
            }
        }

        observerScope.launch {
            messageState.hasMoreUnreadMembers.collect { hasMore: Boolean ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreUnreadMembers"),
                    mapOf("hasMoreUnreadMembers" to hasMore)
                )
            }
        }

        observerScope.launch {
            messageState.readMemberList.collect { members: List<GroupMember> ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "readMemberList"),
                    mapOf("readMemberList" to members)
                )
            }
        }

        observerScope.launch {
            messageState.hasMoreReadMembers.collect { hasMore: Boolean ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreReadMembers"),
                    mapOf("hasMoreReadMembers" to hasMore)
                )
            }
        }
    }

    override fun stopObserving() {
        // Clears the inherited key set and does nothing else.
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val messageState = store.state

        // The reply goes to the caller's key, not a template copy; for example, a key named
        // "hasMoreReadMembers" gets a map with that single entry holding the current Boolean, and
        // a name matching no branch sends nothing.
        when (key.name) {
            "unreadMemberList" -> {
                dispatchEvent(key, mapOf("unreadMemberList" to messageState.unreadMemberList.value))
            }
            "reactionUserList" -> {
                dispatchEvent(key, mapOf("reactionUserList" to messageState.reactionUserList.value))
            }
            "readMemberList" -> {
                dispatchEvent(key, mapOf("readMemberList" to messageState.readMemberList.value))
            }
            "hasMoreUnreadMembers" -> {
                dispatchEvent(key, mapOf("hasMoreUnreadMembers" to messageState.hasMoreUnreadMembers.value))
            }
            "hasMoreReactionUsers" -> {
                dispatchEvent(key, mapOf("hasMoreReactionUsers" to messageState.hasMoreReactionUsers.value))
            }
            "hasMoreReadMembers" -> {
                dispatchEvent(key, mapOf("hasMoreReadMembers" to messageState.hasMoreReadMembers.value))
            }
        }
    }
}
