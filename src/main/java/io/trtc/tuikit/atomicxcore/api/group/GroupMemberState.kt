/*
 * Bundles the observable member list with whether more members remain to load.
 */
package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.StateFlow

data class GroupMemberState(
    val memberList: StateFlow<List<GroupMember>>,
    val hasMoreMembers: StateFlow<Boolean>,
)
