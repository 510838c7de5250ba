package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A message of a conversation as the stores show it. */
@Parcelize
data class MessageInfo(
    var msgID: String = "",
    var status: MessageStatus = MessageStatus.INIT,
    var timestamp: Long = 0L,
    var sequence: Long = 0L,
    var sender: MessageSenderInfo = MessageSenderInfo(),
    var isSelf: Boolean = false,
    var isRead: Boolean = false,
    var needReadReceipt: Boolean = false,
    var receipt: MessageReceipt = MessageReceipt(),
    var messageType: MessageType = MessageType.UNKNOWN,
    var messagePayload: MessagePayload? = null,
    var quoteInfo: MessageQuoteInfo? = null,
) : Parcelable
