/*
 * Defines the music-playback contract for one live room (listeners, a state object, and play,
 * seek, pitch, volume, pause, resume and stop calls) and a factory that hands out its instance.
 * The factory reads a two-level cache in StoreManager.shared, first keyed by liveID and then by
 * the MusicStore class name. It builds a MusicStoreImpl for that liveID on the first request and
 * returns the cached object on every later request. Callers asking with the same liveID therefore
 * share one store and its state.
 */
package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.impl.ai.AITranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreManager
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import java.util.concurrent.ConcurrentHashMap

abstract class MusicStore {

    abstract fun addMusicListener(listener: MusicListener)

    abstract fun removeMusicListener(listener: MusicListener)

    abstract val musicState: MusicState

    abstract fun startPlay(url: String, completion: CompletionHandler?)

    abstract fun seek(ms: Int)

    abstract fun setPitch(pitch: Double)

    abstract fun setMusicVolume(volume: Int)

    abstract fun pausePlay()

    abstract fun resumePlay()

    abstract fun stopPlay()

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun create(liveID: String): MusicStore {
            val manager = StoreManager.shared
            // storeName is always MusicStore's own name, so none of the global-store branches
            // below match, and control always reaches the else branch.
            val storeName = MusicStore::class.java.name
            return when (storeName) {
                // Global stores are singletons shared by all rooms
                AudioEffectStore::class.java.name -> AudioEffectStoreImpl.shared as MusicStore
                BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.shared as MusicStore
                DeviceStore::class.java.name -> DeviceStoreImpl.shared as MusicStore
                LiveListStore::class.java.name -> LiveListStoreImpl.shared as MusicStore
                RoomStore::class.java.name -> RoomStoreImpl.shared as MusicStore
                else -> {
                    manager.logger.log(1, "getStore " + MusicStore::class.java.simpleName + " roomID is empty")
                    // Room-scoped stores are cached per liveID and store type
                    val roomStores = manager.stores.getOrPut(liveID) { ConcurrentHashMap() }
                    // The key is the fully qualified class name, so each liveID holds at most one
                    // entry for MusicStore.
                    val key = MusicStore::class.java.name
                    var store = roomStores[key]
                    // A new implementation is built only on a cache miss. For example, create("a")
                    // called twice yields the same object, while create("b") yields a separate
                    // one.
                    if (store == null) {
                        store = when (storeName) {
                            BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                            BattleStore::class.java.name -> BattleStoreImpl(liveID)
                            CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                            CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                            GiftStore::class.java.name -> GiftStoreImpl(liveID)
                            LikeStore::class.java.name -> LikeStoreImpl(liveID)
                            LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                            LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                            LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                            // This is the branch taken from this factory, because storeName equals
                            // this name; it binds the new implementation to the requested liveID.
                            MusicStore::class.java.name -> MusicStoreImpl(liveID)
                            RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(liveID)
                            AITranscriberStore::class.java.name -> AITranscriberStoreImpl(liveID)
                            else -> throw Exception("type is not supported")
                        }
                        // Storing before returning makes later calls for this liveID reuse the
                        // instance instead of building a fresh one with empty state.
                        roomStores[key] = store
                    }
                    // This cast targets the public abstract type the factory promises to return.
                    store as MusicStore
                }
            }
        }
    }
}
