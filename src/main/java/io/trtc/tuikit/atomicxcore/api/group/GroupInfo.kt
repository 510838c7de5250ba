/*
 * Holds a group's ID and optional details, with the type defaulting to WORK.
 */
package io.trtc.tuikit.atomicxcore.api.group

data class GroupInfo(
    var groupID: String,
    var groupName: String? = null,
    var groupType: GroupType = GroupType.WORK,
    var avatarURL: String? = null,
)
