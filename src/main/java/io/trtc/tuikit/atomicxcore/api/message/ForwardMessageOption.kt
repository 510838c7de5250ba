package io.trtc.tuikit.atomicxcore.api.message

/**
 * @param isMerged forward the messages as one merged message instead of one by one
 * @param title the merged message's title
 * @param abstractList the merged message's summary lines
 */
data class ForwardMessageOption(
    var isMerged: Boolean = false,
    var title: String = "",
    var abstractList: List<String> = emptyList(),
)
