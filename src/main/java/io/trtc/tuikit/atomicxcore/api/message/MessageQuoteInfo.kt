package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Quoted message info */
@Parcelize
data class MessageQuoteInfo(
    var msgID: String = "",
    var status: MessageStatus = MessageStatus.INIT,
    var timestamp: Long = 0L,
    var sequence: Long = 0L,
    var sender: MessageSenderInfo = MessageSenderInfo(),
    var messageType: MessageType = MessageType.UNKNOWN,
    var messagePayload: MessagePayload? = null
) : Parcelable
