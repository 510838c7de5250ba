/*
 * Abstract API for one group's members. create binds a GroupMemberStoreImpl to the given group ID,
 * and state exposes the observable results. Every operation except getMemberInfo takes an optional
 * completion handler.
 */
package io.trtc.tuikit.atomicxcore.api.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.group.GroupMemberStoreImpl

abstract class GroupMemberStore {
    companion object {
        @JvmStatic
        fun create(groupID: String): GroupMemberStore {
            return GroupMemberStoreImpl(groupID)
        }
    }

    abstract val state: GroupMemberState

    /**
     * The default list holds only ALL, so omitting roleList asks for every role.
     */
    abstract fun loadMembers(
        roleList: List<GroupMemberFilterRole> = listOf(GroupMemberFilterRole.ALL),
        completion: CompletionHandler? = null
    )

    abstract fun loadMoreMembers(completion: CompletionHandler? = null)

    /**
     * Unlike the other operations, this completion handler is required because it delivers the
     * looked-up members.
     */
    abstract fun getMemberInfo(userIDList: List<String>, completion: GetMemberInfoCompletionHandler)

    abstract fun setMemberRole(userID: String, role: GroupMemberRole, completion: CompletionHandler? = null)

    abstract fun muteMember(userID: String, time: Long, completion: CompletionHandler? = null)

    abstract fun setSelfNameCard(nameCard: String, completion: CompletionHandler? = null)

    abstract fun addMember(userIDList: List<String>, completion: CompletionHandler? = null)

    abstract fun deleteMember(userIDList: List<String>, completion: CompletionHandler? = null)
}
