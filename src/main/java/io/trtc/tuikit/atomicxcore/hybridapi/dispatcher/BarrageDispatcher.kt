/*
 * Bridges one live room's barrage state to the hybrid layer. messageList is sent as a Gson JSON
 * string, both on request and each time the flow emits. A second collector feeds received custom
 * messages back into the store. Both collectors run on the main dispatcher inside observerScope.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.barrage.CustomMessageEvent
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BarrageDispatcher(
    val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Template key for pushed updates; only its name is replaced for each field.
     */
    val baseKey = HybridListenerKey("state", "BarrageStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val barrageState = BarrageStore.create(liveID).barrageState
        // Any key name other than messageList matches no branch and sends nothing.
        when (key.name) {
            "messageList" -> dispatchEvent(key, mapOf("messageList" to sharedGson.toJson(barrageState.messageList.value)))
        }
    }

    override fun startObserving() {
        observerScope.launch(Dispatchers.Main) {
            BarrageStore.create(liveID).barrageState.messageList
                .collect { value ->
                    dispatchEvent(
                        baseKey.copy(name = "messageList"),
                        mapOf("messageList" to sharedGson.toJson(value))
                    )
                }
        }

        // Received custom messages are shown as local tips in the barrage list.
        observerScope.launch(Dispatchers.Main) {
            BarrageStore.create(liveID).customMessageEvent
                .collect { event ->
                    if (event is CustomMessageEvent.CustomMessageReceived) {
                        BarrageStore.create(liveID).appendLocalTip(event.barrage)
                    }
                }
        }
    }

    override fun stopObserving() {
        // Clears the inherited key set.
        keys.clear()
    }
}
