/*
 * Declares the room store implementations: a participant store bound to one room ID, and a single
 * shared room store.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore

class RoomParticipantStoreImpl(val roomID: String) : RoomParticipantStore()

class RoomStoreImpl private constructor() : RoomStore() {
    companion object {
        @JvmStatic
        val shared = RoomStoreImpl()
    }
}
