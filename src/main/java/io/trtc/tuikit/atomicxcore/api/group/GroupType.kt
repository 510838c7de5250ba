/*
 * Pairs each group type with its string value, such as AVCHATROOM with "AVChatRoom".
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupType(val value: String) {
    WORK("Work"),
    PUBLIC("Public"),
    MEETING("Meeting"),
    COMMUNITY("Community"),
    AVCHATROOM("AVChatRoom"),
}
