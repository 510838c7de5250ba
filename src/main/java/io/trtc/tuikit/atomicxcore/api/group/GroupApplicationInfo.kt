package io.trtc.tuikit.atomicxcore.api.group

/** A user's application to join a group. */
data class GroupApplicationInfo(
    var groupID: String,
    var fromUser: String,
    var requestMsg: String? = null,
)
