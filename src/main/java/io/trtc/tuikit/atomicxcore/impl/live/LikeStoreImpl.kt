/*
 * Tracks one live's like total from room-engine events and sends likes through the engine. The
 * observer added at construction writes every total for this live into the state flow. It also
 * tells registered listeners about likes from other users. sendLike only passes the engine's
 * result on to the completion.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeState
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CopyOnWriteArrayList

/** A live's likes, on the room engine. */
class LikeStoreImpl(val liveID: String) : LikeStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    /**
     * A copy-on-write list lets listeners be added or removed while an event is being delivered.
     */
    private val listeners = CopyOnWriteArrayList<LikeListener>()
    private val totalLikeCount = MutableStateFlow(0)

    override val likeState = LikeState(totalLikeCount.asStateFlow())

    init {
        engine.addObserver(object : TUIRoomObserver() {
            override fun onLikesReceived(roomId: String, sender: TUIRoomDefine.UserInfo?, count: Int, totalLikes: Int) {
                // The engine observer receives events for every room, so events for other rooms
                // are dropped here.
                if (roomId != liveID) return
                totalLikeCount.value = totalLikes
                // The total updates whoever sent the likes, but listeners hear only of likes with
                // a known sender who is not the logged-in user, so the user's own likes are not
                // echoed back.
                if (sender != null && sender.userId != TUIRoomEngine.getSelfInfo().userId) {
                    val user = LiveUserInfo(sender.userId, sender.userName, sender.avatarUrl)
                    listeners.forEach { it.onReceiveLikesMessage(liveID, totalLikes, user) }
                }
            }
        })
    }

    override fun sendLike(count: Int, completion: CompletionHandler?) {
        engine.sendLike(liveID, count, object : TUIRoomDefine.ActionCallback {
            override fun onSuccess() {
                completion?.onSuccess()
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                completion?.onFailure(error.value, message)
            }
        })
    }

    override fun addLikeListener(listener: LikeListener) {
        listeners.add(listener)
    }

    override fun removeLikeListener(listener: LikeListener) {
        listeners.remove(listener)
    }
}
