/*
 * Mirrors four ContactStore state fields to the hybrid layer under matching key names: the friend
 * list, the unread friend-application count, the blacklist and the friend-application list.
 * dispatchCurrentState answers a single request with the field's current value. startObserving
 * launches one collector per field, and each collector pushes every emitted value with a key
 * copied from listenerKeyTemplate. Values go to dispatchEvent as they are, with no encoding step
 * first.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

internal class ContactDispatcher(
    private val store: ContactStore,
    val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit,
) : Dispatcher(onEvent) {

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val contactState = store.state
        // Names outside these four fall through silently, so a request for an unknown field gets
        // no reply.
        when (key.name) {
            "friendList" -> dispatchEvent(key, mapOf("friendList" to contactState.friendList.value))
            "friendApplicationUnreadCount" -> dispatchEvent(key, mapOf("friendApplicationUnreadCount" to contactState.friendApplicationUnreadCount.value))
            "blackList" -> dispatchEvent(key, mapOf("blackList" to contactState.blackList.value))
            "friendApplicationList" -> dispatchEvent(key, mapOf("friendApplicationList" to contactState.friendApplicationList.value))
        }
    }

    override fun startObserving() {
        val contactState = store.state

        // Each field gets its own coroutine because collect suspends until its flow completes, so
        // one loop could not serve several flows.
        observerScope.launch {
            contactState.friendList.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "friendList"),
                    mapOf("friendList" to value)
                )
            }
        }

        observerScope.launch {
            contactState.friendApplicationUnreadCount.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "friendApplicationUnreadCount"),
                    mapOf("friendApplicationUnreadCount" to value)
                )
            }
        }

        observerScope.launch {
            contactState.blackList.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "blackList"),
                    mapOf("blackList" to value)
                )
            }
        }

        observerScope.launch {
            contactState.friendApplicationList.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "friendApplicationList"),
                    mapOf("friendApplicationList" to value)
                )
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
