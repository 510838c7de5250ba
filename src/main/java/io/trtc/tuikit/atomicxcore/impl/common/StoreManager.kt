/*
 * Keeps one process-wide registry, reached through shared, of store objects for each room. Both
 * map levels are concurrent maps, so several threads can look stores up and insert them at once.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import java.util.concurrent.ConcurrentHashMap

/** The stores of each live or room, by room ID and then by store class name. */
class StoreManager private constructor() {
    val logger = LoggerFactory.create("StoreManager", "file", "AtomicXCore", "StoreManager")
    val stores = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()

    companion object {
        @JvmStatic
        val shared = StoreManager()
    }
}
