/*
 * Defines a live's chat message, its list state and custom-message event, and the store contract.
 * create keys stores first by live ID and then by class name in StoreManager's shared map. Every
 * caller with the same live ID therefore gets the same instance, and other store types can sit
 * under that ID.
 */
package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreManager
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.ConcurrentHashMap

/** A message of a live's chat: text, or a custom message's business ID and data. */
data class Barrage(
    var liveID: String = "",
    var sender: LiveUserInfo = LiveUserInfo(),
    var textContent: String = "",
    var timestampInSecond: Long = 0L,
    var businessID: String = "",
    var data: String = "",
)

data class BarrageState(
    val messageList: StateFlow<List<Barrage>>,
)

sealed class CustomMessageEvent {
    data class CustomMessageReceived(val barrage: Barrage) : CustomMessageEvent()
}

abstract class BarrageStore {
    abstract val barrageState: BarrageState

    /** Custom messages received in the live's chat. */
    abstract val customMessageEvent: SharedFlow<CustomMessageEvent>

    /** Adds a message to this device's list only. */
    abstract fun appendLocalTip(barrage: Barrage)

    companion object {
        /** One store per live ID. */
        @JvmStatic
        fun create(liveID: String): BarrageStore =
            StoreManager.shared.stores.getOrPut(liveID) { ConcurrentHashMap() }
                .getOrPut(BarrageStore::class.java.name) { BarrageStoreImpl(liveID) } as BarrageStore
    }
}
