/*
 * Forwards a message-list store's state and events to hybrid listeners as name-keyed payloads
 * through the base dispatcher's dispatchEvent. startObserving launches one collector per state
 * flow plus one for the message event flow, and each tags its output with a copy of
 * listenerKeyTemplate renamed to the field. dispatchCurrentState replays a single field's current
 * value on demand.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

internal class MessageListDispatcher(
    private val store: MessageListStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (listenerKey: String, payloadJson: String) -> Unit
) : Dispatcher(onEvent) {

    /**
     * Intermediate form of a MessageEvent. It is flattened into the "eventType" and "data" map
     * entries before dispatch.
     */
    data class MessageEventPayload(val eventType: String, val data: Map<String, Any?>)

    /**
     * The when is used as an expression with no else branch, so each new MessageEvent subtype must
     * get its own branch here for this to keep compiling.
     */
    private fun toMessageEventPayload(event: MessageEvent): MessageEventPayload {
        return when (event) {
            is MessageEvent.OnReceiveNewMessage -> MessageEventPayload(
                "OnReceiveNewMessage",
                mapOf("message" to event.message)
            )
        }
    }

    override fun startObserving() {
        val s = store.getState()
        // Each flow gets its own coroutine because collecting a state flow does not return, so
        // sequential collects in one coroutine would starve every later flow.
        observerScope.launch {
            s.messageList.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "messageList"), mapOf("messageList" to v))
            }
        }
        observerScope.launch {
            s.hasOlderMessages.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasOlderMessages"), mapOf("hasOlderMessages" to v))
            }
        }
        observerScope.launch {
            s.hasNewerMessages.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasNewerMessages"), mapOf("hasNewerMessages" to v))
            }
        }
        observerScope.launch {
            s.pinnedMessageList.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "pinnedMessageList"), mapOf("pinnedMessageList" to v))
            }
        }
        observerScope.launch {
            store.getMessageEventFlow().collect { ev ->
                val p = toMessageEventPayload(ev)
                // Event payloads go under the listener name "messageEvent". dispatchCurrentState
                // has no case for it, so events are pushed live only and never replayed.
                dispatchEvent(listenerKeyTemplate.copy(name = "messageEvent"), mapOf("eventType" to p.eventType, "data" to p.data))
            }
        }
    }

    override fun stopObserving() {
        // Only the base class's keys collection is cleared here; the coroutines launched in
        // startObserving are not touched by this method.
        keys.clear()
    }

    /**
     * Only the four state field names are matched; any other key.name, including "messageEvent",
     * dispatches nothing. The caller's key is used as given rather than a template copy.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val s = store.getState()
        when (key.name) {
            "hasOlderMessages" -> dispatchEvent(key, mapOf("hasOlderMessages" to s.hasOlderMessages.value))
            "hasNewerMessages" -> dispatchEvent(key, mapOf("hasNewerMessages" to s.hasNewerMessages.value))
            "pinnedMessageList" -> dispatchEvent(key, mapOf("pinnedMessageList" to s.pinnedMessageList.value))
            "messageList" -> dispatchEvent(key, mapOf("messageList" to s.messageList.value))
        }
    }
}
