package io.trtc.tuikit.atomicxcore.api.message

/**
 * @param priority the SDK's message priority (0 default, 1 high, 2 normal, 3 low)
 * @param isOnlineUserOnly deliver only to users online now, and store nothing
 * @param needReadReceipt ask the receivers for read receipts
 * @param pushTitle title of the offline push notification
 * @param pushDescription text of the offline push notification
 */
data class SendMessageOption(
    var priority: Int = 0,
    var isOnlineUserOnly: Boolean = false,
    var needReadReceipt: Boolean = false,
    var pushTitle: String? = null,
    var pushDescription: String? = null,
)
