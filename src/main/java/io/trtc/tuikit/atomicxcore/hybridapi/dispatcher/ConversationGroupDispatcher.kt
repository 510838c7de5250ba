/*
 * Forwards a ConversationGroupStore's groupList to the hybrid layer under the key name groupList.
 * It is sent once per request through dispatchCurrentState and continuously through a single
 * collector started in startObserving.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

internal class ConversationGroupDispatcher(
    private val store: ConversationGroupStore,
    val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit,
) : Dispatcher(onEvent) {

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // Other key names are ignored and produce no event.
        when (key.name) {
            "groupList" -> dispatchEvent(key, mapOf("groupList" to store.state.groupList.value))
        }
    }

    override fun startObserving() {
        observerScope.launch {
            store.state.groupList.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "groupList"),
                    mapOf("groupList" to value)
                )
            }
        }
    }

    override fun stopObserving() {
        // Clears only the inherited key set.
        keys.clear()
    }
}
