/*
 * Defines the like feature's public contract plus a factory that returns one cached implementation
 * per live room. create looks up the room's map inside StoreManager.shared by liveID and builds a
 * LikeStoreImpl only when that map has no entry for this type, so every caller asking for the same
 * room shares one object. Likes go out through sendLike, outcomes come back through the optional
 * completion, and observers either register a LikeListener or read likeState.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.ClassNameAppender
import io.trtc.tuikit.atomicxcore.api.ai.ClassNameResolver
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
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

abstract class LikeStore {
    /**
     * count defaults to 1, so a caller can send a single like by passing only the completion;
     * completion is nullable, so null is accepted when the outcome is not needed.
     */
    abstract fun sendLike(count: Int = 1, completion: CompletionHandler?)

    abstract fun addLikeListener(listener: LikeListener)

    abstract fun removeLikeListener(listener: LikeListener)

    abstract val likeState: LikeState

    companion object {
        @JvmStatic
        fun create(liveID: String): LikeStore {
            // The room maps live in the process-wide StoreManager.shared, so a store created here
            // stays reachable there and is handed to every later create call for the same room.
            val manager = StoreManager.shared
            val store: LikeStore
            // Global singletons are shared; all other stores are cached per live room
            if (LikeStore::class.java.name == AudioEffectStore::class.java.name) {
                store = AudioEffectStoreImpl.shared as LikeStore
            } else if (LikeStore::class.java.name == BaseBeautyStore::class.java.name) {
                store = BaseBeautyStoreImpl.shared as LikeStore
            } else if (LikeStore::class.java.name == DeviceStore::class.java.name) {
                store = DeviceStoreImpl.shared as LikeStore
            } else if (LikeStore::class.java.name == LiveListStore::class.java.name) {
                store = LiveListStoreImpl.shared as LikeStore
            } else if (LikeStore::class.java.name == RoomStore::class.java.name) {
                store = RoomStoreImpl.shared as LikeStore
            } else {
                val logger = manager.logger
                // An empty liveID is only logged at level 1 with a message built by
                // ClassNameAppender; execution continues, so the empty ID still gets its own
                // cached entry.
                if (liveID.isEmpty()) {
                    logger.log(
                        1,
                        ClassNameAppender.append(
                            LikeStore::class.java,
                            StringBuilder("getStore "),
                            " roomID is empty",
                            logger,
                            "message"
                        )
                    )
                }
                // Creates the room's inner ConcurrentHashMap on first use of a liveID; for
                // example, create("a") twice reaches the same inner map, while create("b") gets a
                // separate one.
                val roomStores = manager.stores.getOrPut(liveID) { ConcurrentHashMap() }
                val key = ClassNameResolver.resolve(roomStores, LikeStore::class.java, "getName(...)")
                // The lambda runs only when the room map has no value for key, so the first create
                // for a room constructs the store and later calls return that same instance.
                store = roomStores.getOrPut(key) {
                    // Dispatches on the requested type's class name, building each implementation
                    // with the same liveID; a name outside this list throws "type is not
                    // supported".
                    when (LikeStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        MusicStore::class.java.name -> MusicStoreImpl(liveID)
                        RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(liveID)
                        AITranscriberStore::class.java.name -> AITranscriberStoreImpl(liveID)
                        else -> throw Exception("type is not supported")
                    }
                } as LikeStore
            }
            return store
        }
    }
}
