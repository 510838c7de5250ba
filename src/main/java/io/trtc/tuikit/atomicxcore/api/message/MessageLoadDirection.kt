package io.trtc.tuikit.atomicxcore.api.message

/** Message load direction: OLDER, NEWER or BOTH. */
enum class MessageLoadDirection(val value: Int) {
    /**
     * OLDER is the default direction of MessageLoadOption.
     */
    OLDER(0),
    NEWER(1),
    BOTH(2),
}
