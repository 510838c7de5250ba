/*
 * Gives each message kind a fixed integer code in value, from 0 to 10.
 */
package io.trtc.tuikit.atomicxcore.api.message

/**
 * Message type enumeration
 */
enum class MessageType(val value: Int) {
    /**
     * MessageQuoteInfo uses this type by default.
     */
    UNKNOWN(0),
    TEXT(1),
    IMAGE(2),
    VIDEO(3),
    AUDIO(4),
    FILE(5),
    FACE(6),
    TIPS(7),
    CUSTOM(8),
    MERGED(9),
    STREAM(10),
}
