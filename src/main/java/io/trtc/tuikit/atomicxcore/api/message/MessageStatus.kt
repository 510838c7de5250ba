/*
 * Gives each message status a fixed integer code in value, from 0 to 7.
 */
package io.trtc.tuikit.atomicxcore.api.message

/** Message status */
enum class MessageStatus(val value: Int) {
    /**
     * MessageQuoteInfo starts with this status by default.
     */
    INIT(0),
    SENDING(1),
    SEND_SUCCESS(2),
    SEND_FAIL(3),
    REVOKED(4),
    DELETED(5),
    LOCAL_IMPORTED(6),
    VIOLATION(7),
}
