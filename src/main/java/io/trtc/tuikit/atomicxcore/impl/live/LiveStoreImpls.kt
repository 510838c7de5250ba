/*
 * Ties each live store to the live it serves: the battle, co-guest, co-host, seat and summary
 * stores keep the live ID they were built with. The live list store takes no ID and is reached
 * through its one shared instance, since its constructor is private.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore

class BattleStoreImpl(val liveID: String) : BattleStore()

class CoGuestStoreImpl(val liveID: String) : CoGuestStore()

class CoHostStoreImpl(val liveID: String) : CoHostStore()

class LiveSeatStoreImpl(val liveID: String) : LiveSeatStore()

class LiveSummaryStoreImpl(val liveID: String) : LiveSummaryStore()

class LiveListStoreImpl private constructor() : LiveListStore() {
    companion object {
        @JvmStatic
        val shared = LiveListStoreImpl()
    }
}
