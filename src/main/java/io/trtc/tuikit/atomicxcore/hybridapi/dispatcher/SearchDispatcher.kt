/*
 * Passes a search store's state on to listeners as named events. Fifteen store fields are
 * published, each under a fixed name that is both the listener key's name and the only key of the
 * payload map. A caller can ask for one field's current value by key through dispatchCurrentState,
 * or start one long-running collector per field through startObserving, which pushes every new
 * value. Both paths end in the inherited dispatchEvent with the same name pairs, so a listener
 * gets the same payload shape whether it asked for the value or received a change.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * Holds the store to read from and a key template whose name is swapped per field; onEvent is
 * passed straight to the Dispatcher base and is not kept here.
 */
class SearchDispatcher(
    private val store: SearchStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    /**
     * Reads the field's value at call time, so it reports the present state without waiting for a
     * change.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.state
        // Matching is by exact name; a name outside these fifteen falls through the when, which
        // has no else, and nothing is dispatched. For example, a key named "userList" yields one
        // event whose payload is a map of "userList" to the current user list.
        when (key.name) {
            "userList" -> dispatchEvent(key, mapOf("userList" to state.userList.value))
            "userTotalCount" -> dispatchEvent(key, mapOf("userTotalCount" to state.userTotalCount.value))
            "hasMoreUsers" -> dispatchEvent(key, mapOf("hasMoreUsers" to state.hasMoreUsers.value))
            "groupList" -> dispatchEvent(key, mapOf("groupList" to state.groupList.value))
            "groupTotalCount" -> dispatchEvent(key, mapOf("groupTotalCount" to state.groupTotalCount.value))
            "hasMoreGroups" -> dispatchEvent(key, mapOf("hasMoreGroups" to state.hasMoreGroups.value))
            "groupMemberList" -> dispatchEvent(key, mapOf("groupMemberList" to state.groupMemberList.value))
            "groupMemberTotalCount" -> dispatchEvent(key, mapOf("groupMemberTotalCount" to state.groupMemberTotalCount.value))
            "hasMoreGroupMembers" -> dispatchEvent(key, mapOf("hasMoreGroupMembers" to state.hasMoreGroupMembers.value))
            "friendList" -> dispatchEvent(key, mapOf("friendList" to state.friendList.value))
            "friendTotalCount" -> dispatchEvent(key, mapOf("friendTotalCount" to state.friendTotalCount.value))
            "hasMoreFriends" -> dispatchEvent(key, mapOf("hasMoreFriends" to state.hasMoreFriends.value))
            "messageResults" -> dispatchEvent(key, mapOf("messageResults" to state.messageResults.value))
            "messageResultTotalCount" -> dispatchEvent(key, mapOf("messageResultTotalCount" to state.messageResultTotalCount.value))
            "hasMoreMessageResults" -> dispatchEvent(key, mapOf("hasMoreMessageResults" to state.hasMoreMessageResults.value))
        }
    }

    /**
     * Launches one coroutine per field in observerScope, so each field is watched on its own and
     * values of different fields arrive in no fixed order relative to each other. Each collect
     * suspends for as long as its flow keeps going, which is why every field needs its own launch
     * instead of one sequential block.
     */
    override fun startObserving() {
        val state = store.state
        
        observerScope.launch {
            state.userList.collect { value ->
                val key = listenerKeyTemplate.copy(name = "userList")
                dispatchEvent(key, mapOf("userList" to value))
            }
        }
        
        observerScope.launch {
            state.userTotalCount.collect { value ->
                val key = listenerKeyTemplate.copy(name = "userTotalCount")
                dispatchEvent(key, mapOf("userTotalCount" to value))
            }
        }
        
        observerScope.launch {
            state.hasMoreUsers.collect { value ->
                val key = listenerKeyTemplate.copy(name = "hasMoreUsers")
                dispatchEvent(key, mapOf("hasMoreUsers" to value))
            }
        }
        
        // Friends are launched before groups here, while dispatchCurrentState checks groups first;
        // the launch order does not change which names are used.
        observerScope.launch {
            state.friendList.collect { value ->
                val key = listenerKeyTemplate.copy(name = "friendList")
                dispatchEvent(key, mapOf("friendList" to value))
            }
        }
        
        observerScope.launch {
            state.friendTotalCount.collect { value ->
                val key = listenerKeyTemplate.copy(name = "friendTotalCount")
                dispatchEvent(key, mapOf("friendTotalCount" to value))
            }
        }
        
        observerScope.launch {
            state.hasMoreFriends.collect { value ->
                val key = listenerKeyTemplate.copy(name = "hasMoreFriends")
                dispatchEvent(key, mapOf("hasMoreFriends" to value))
            }
        }
        
        observerScope.launch {
            state.groupList.collect { value ->
                val key = listenerKeyTemplate.copy(name = "groupList")
                dispatchEvent(key, mapOf("groupList" to value))
            }
        }
        
        observerScope.launch {
            state.groupTotalCount.collect { value ->
                val key = listenerKeyTemplate.copy(name = "groupTotalCount")
                dispatchEvent(key, mapOf("groupTotalCount" to value))
            }
        }
        
        observerScope.launch {
            state.hasMoreGroups.collect { value ->
                val key = listenerKeyTemplate.copy(name = "hasMoreGroups")
                dispatchEvent(key, mapOf("hasMoreGroups" to value))
            }
        }
        
        observerScope.launch {
            state.groupMemberList.collect { value ->
                val key = listenerKeyTemplate.copy(name = "groupMemberList")
                dispatchEvent(key, mapOf("groupMemberList" to value))
            }
        }
        
        observerScope.launch {
            state.groupMemberTotalCount.collect { value ->
                val key = listenerKeyTemplate.copy(name = "groupMemberTotalCount")
                dispatchEvent(key, mapOf("groupMemberTotalCount" to value))
            }
        }
        
        observerScope.launch {
            state.hasMoreGroupMembers.collect { value ->
                val key = listenerKeyTemplate.copy(name = "hasMoreGroupMembers")
                dispatchEvent(key, mapOf("hasMoreGroupMembers" to value))
            }
        }
        
        observerScope.launch {
            state.messageResults.collect { value ->
                val key = listenerKeyTemplate.copy(name = "messageResults")
                dispatchEvent(key, mapOf("messageResults" to value))
            }
        }
        
        observerScope.launch {
            state.messageResultTotalCount.collect { value ->
                val key = listenerKeyTemplate.copy(name = "messageResultTotalCount")
                dispatchEvent(key, mapOf("messageResultTotalCount" to value))
            }
        }
        
        observerScope.launch {
            state.hasMoreMessageResults.collect { value ->
                val key = listenerKeyTemplate.copy(name = "hasMoreMessageResults")
                dispatchEvent(key, mapOf("hasMoreMessageResults" to value))
            }
        }
    }

    /**
     * Clears the inherited keys collection; no other state of this class changes in this method.
     */
    override fun stopObserving() {
        keys.clear()
    }
}
