/*
 * Defines the closed set of group notifications. Each one carries the group ID and, where it
 * applies, the acting member, the result and a reason.
 */
package io.trtc.tuikit.atomicxcore.api.group

/**
 * Because the class is sealed, a when over GroupEvent can cover all five cases without an else
 * branch.
 */
public sealed class GroupEvent {
    
    /** Received join group application */
    public data class OnReceiveJoinApplication(
        val groupID: String,
        val member: GroupMember,
        val opReason: String? = null,
    ) : GroupEvent()
    
    /** Group application processed */
    public data class OnApplicationProcessed(
        val groupID: String,
        val opUser: GroupMember,
        val opResult: Boolean,
        val opReason: String? = null,
    ) : GroupEvent()
    
    /** Kicked from group */
    public data class OnKickedFromGroup(
        val groupID: String,
        val opUser: GroupMember,
    ) : GroupEvent()
    
    /** Group dismissed */
    public data class OnGroupDismissed(
        val groupID: String,
        val opUser: GroupMember,
    ) : GroupEvent()
    
    /** User quit from group */
    public data class OnQuitFromGroup(
        val groupID: String,
    ) : GroupEvent()
}
