/*
 * Base of the per-store dispatchers that HybridBridge starts on a store's first listened field and
 * stops when none remain; subclasses collect their store and call dispatchEvent, which filters by
 * keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Sends one store's state to the hybrid side: each event goes out, as JSON, under its field's
 * key while a listener of that field is registered.
 */
abstract class Dispatcher(private val onEvent: (listenerKey: String, payloadJson: String) -> Unit) {
    /**
     * Runs on the main thread; SupervisorJob keeps one failed collector from cancelling the
     * others.
     */
    val observerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The listened keys. */
    val keys: MutableSet<HybridListenerKey> = LinkedHashSet()

    /**
     * Keys are matched by field name only, since each dispatcher serves one store; field userList
     * of SearchStore with no params goes out as "SearchStore_userList_".
     */
    fun dispatchEvent(key: HybridListenerKey, data: Map<String, Any?>) {
        if (keys.any { it.name == key.name }) {
            onEvent(key.eventKey(), sharedGson.toJson(data))
        }
    }

    /** Sends the current value of the key's field at once. */
    abstract fun dispatchCurrentState(key: HybridListenerKey)

    abstract fun startObserving()

    abstract fun stopObserving()
}
