package io.trtc.tuikit.atomicxcore.api.message

/**
 * Options for loading messages.
 *
 * @param messageListType List type: HISTORY (default) or PINNED.
 * @param cursor Anchor message.
 * @param direction Load direction: OLDER (default), NEWER or BOTH.
 * @param pageCount Number of messages to load.
 * @param messageTypeList Message types to load.
 */
data class MessageLoadOption(
    var messageListType: MessageListType = MessageListType.HISTORY,
    var cursor: MessageInfo? = null,
    var direction: MessageLoadDirection = MessageLoadDirection.OLDER,
    var pageCount: Int = 20,
    var messageTypeList: List<MessageType> = emptyList(),
)
