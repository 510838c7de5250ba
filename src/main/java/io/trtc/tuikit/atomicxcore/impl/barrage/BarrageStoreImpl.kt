/*
 * Keeps one live's chat as it arrives from the IM SDK. Construction registers a message listener
 * that filters by group ID, turns text messages into Barrage entries in barrageState and custom
 * messages into CustomMessageReceived events. appendLocalTip is the only writer of the list here,
 * used by the listener and by callers adding local tips.
 */
package io.trtc.tuikit.atomicxcore.impl.barrage

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageState
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.barrage.CustomMessageEvent
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** A live's chat: the messages of the chat group whose ID is the live ID. */
class BarrageStoreImpl(val liveID: String) : BarrageStore() {
    private val messageList = MutableStateFlow<List<Barrage>>(emptyList())
    /**
     * tryEmit drops an event when 64 are already buffered for a slow collector, and events sent
     * while nobody collects are not kept.
     */
    private val customEvents = MutableSharedFlow<CustomMessageEvent>(extraBufferCapacity = 64)

    override val barrageState = BarrageState(messageList.asStateFlow())
    override val customMessageEvent = customEvents.asSharedFlow()

    init {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage) {
                // Messages of other groups, and one-to-one messages that carry no group ID, are
                // skipped.
                if (msg.groupID != liveID) return
                val barrage = Barrage(liveID, LiveUserInfo(msg.sender, msg.nickName ?: "", msg.faceUrl ?: ""), timestampInSecond = msg.timestamp)
                msg.textElem?.let { text -> appendLocalTip(barrage.copy(textContent = text.text)) }
                // A custom message only becomes an event and is never added to the list; its bytes
                // become text in the default charset.
                msg.customElem?.let { custom ->
                    customEvents.tryEmit(
                        CustomMessageEvent.CustomMessageReceived(barrage.copy(businessID = custom.description ?: "", data = String(custom.data)))
                    )
                }
            }
        })
    }

    /**
     * update swaps in a new list atomically, so concurrent appends are not lost.
     */
    override fun appendLocalTip(barrage: Barrage) = messageList.update { it + barrage }
}
