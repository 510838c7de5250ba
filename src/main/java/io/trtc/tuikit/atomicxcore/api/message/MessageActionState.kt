package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import kotlinx.coroutines.flow.StateFlow

/**
 * Each list is paired with a hasMore flag. Check the flag before the matching load-more call.
 * Equality compares the flow objects, not their current values.
 */
data class MessageActionState(
    /** Read member list */
    val readMemberList: StateFlow<List<GroupMember>>,

    /** Whether there are more read members to load */
    val hasMoreReadMembers: StateFlow<Boolean>,

    /** Unread member list */
    val unreadMemberList: StateFlow<List<GroupMember>>,

    /** Whether there are more unread members to load */
    val hasMoreUnreadMembers: StateFlow<Boolean>,

    /** Reaction user list */
    val reactionUserList: StateFlow<List<UserProfile>>,

    /** Whether there are more reaction users to load */
    val hasMoreReactionUsers: StateFlow<Boolean>
)
