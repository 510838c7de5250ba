/*
 * Bundles observable joined groups, pending group applications and the unread application count.
 */
package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.StateFlow

data class GroupState(
    val joinedGroupList: StateFlow<List<GroupInfo>>,
    val applicationList: StateFlow<List<GroupApplicationInfo>>,
    val unreadApplicationCount: StateFlow<Int>,
)
