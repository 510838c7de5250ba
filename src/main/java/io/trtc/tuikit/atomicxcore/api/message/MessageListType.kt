package io.trtc.tuikit.atomicxcore.api.message

/** Message list type: HISTORY or PINNED. */
enum class MessageListType(val value: Int) {
    /**
     * HISTORY is the default list type of MessageLoadOption.
     */
    HISTORY(0),
    PINNED(1),
}
