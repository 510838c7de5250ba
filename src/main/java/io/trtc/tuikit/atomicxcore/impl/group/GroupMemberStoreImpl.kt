/*
 * Keeps one group's member list in state flows and changes it through the chat SDK's group
 * manager. Each public call starts a coroutine on the main thread and suspends on an SDK callback.
 * Only after that callback resumes does it edit membersFlow, so the list never changes before the
 * server answers. Paging state (hasMore, nextSeq) lives in internal fields that the callback
 * objects given this store can reach. loadMembers resets that state and loadMoreMembers reads it.
 * Adding and deleting go through the batch op classes, which call back into addMembers and
 * deleteMembers.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupManager
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GetMemberInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberState
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/** The members of one group, on the chat SDK. */
class GroupMemberStoreImpl(internal val groupId: String) : GroupMemberStore() {
    /**
     * SupervisorJob keeps one failed operation from cancelling the others, and Dispatchers.Main
     * runs every flow update and completion on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val manager = V2TIMManager.getGroupManager()
    internal val membersFlow = MutableStateFlow<List<GroupMember>>(emptyList())
    internal val hasMore = MutableStateFlow(false)
    internal var nextSeq = 0L

    override val state = GroupMemberState(membersFlow.asStateFlow(), hasMore.asStateFlow())

    init {
        // Registers a listener that holds this store with the friendship manager as soon as the
        // store is built.
        V2TIMManager.getFriendshipManager().addFriendListener(FriendInfoChangeListener(this))
    }

    /** Runs the operation in the store's scope; its GroupOperationError reaches the completion. */
    private fun launch(completion: CompletionHandler?, operation: suspend () -> Unit) {
        // Only GroupOperationError is caught; any other exception ends the coroutine without
        // calling the completion.
        scope.launch {
            try {
                operation()
                completion?.onSuccess()
            } catch (e: GroupOperationError) {
                completion?.onFailure(e.code, e.desc)
            }
        }
    }

    /**
     * Turns one SDK page request into a suspend call: the callback, given the role and this store,
     * resumes the continuation with that page's members. getValue throws for a role missing from
     * FILTERS.
     */
    private suspend fun page(role: GroupMemberFilterRole, seq: Long): List<GroupMember> =
        suspendCancellableCoroutine { continuation ->
            manager.getGroupMemberList(groupId, FILTERS.getValue(role), seq, MemberInfoCallback(role, this, continuation))
        }

    /** The first page of each role asked, the higher roles first. */
    override fun loadMembers(roleList: List<GroupMemberFilterRole>, completion: CompletionHandler?) = launch(completion) {
        // Each load pages afresh: only its own MEMBER page says that there are more.
        nextSeq = 0
        hasMore.value = false
        // Pages are fetched one after another in sorted order and joined, and the result replaces
        // the whole list. For example, roles [MEMBER, OWNER] give the OWNER page and then the
        // first MEMBER page, both from sequence 0.
        membersFlow.value = roleList.sortedWith(GroupMemberRoleComparator()).flatMap { page(it, 0) }
    }

    override fun loadMoreMembers(completion: CompletionHandler?) = launch(completion) {
        // With no more pages the call still completes with onSuccess and leaves the list as it is.
        if (hasMore.value) {
            val more = page(GroupMemberFilterRole.MEMBER, nextSeq)
            // The new page is appended, so the members already loaded keep their places.
            membersFlow.update { it + more }
        }
    }

    override fun getMemberInfo(userIDList: List<String>, completion: GetMemberInfoCompletionHandler) {
        scope.launch { FetchMemberInfoTask(this@GroupMemberStoreImpl, userIDList, completion).run() }
    }

    /**
     * Rewrites only the entry with this user ID; if the user is not in the loaded list, nothing
     * changes.
     */
    private fun updateMember(userID: String, change: (GroupMember) -> GroupMember) =
        membersFlow.update { list -> list.map { if (it.userID == userID) change(it) else it } }

    override fun setMemberRole(userID: String, role: GroupMemberRole, completion: CompletionHandler?) = launch(completion) {
        suspendCancellableCoroutine<Unit> { manager.setGroupMemberRole(groupId, userID, role.value, GroupOperationCallback(it)) }
        updateMember(userID) { it.copy(role = role) }
    }

    /** Mutes the member for time seconds; 0 lifts the mute. */
    override fun muteMember(userID: String, time: Long, completion: CompletionHandler?) = launch(completion) {
        suspendCancellableCoroutine<Unit> { manager.muteGroupMember(groupId, userID, time.toInt(), GroupVoidCallback(it)) }
        // The local mute end is the SDK's server time plus the given time: a server time of 1000
        // and a time of 60 give 1060, while a time of 0 stores 0.
        val until = if (time == 0L) 0L else V2TIMManager.getInstance().serverTime + time
        updateMember(userID) { it.copy(muteUntil = until) }
    }

    override fun setSelfNameCard(nameCard: String, completion: CompletionHandler?) = launch(completion) {
        val self = V2TIMManager.getInstance().loginUser
        val info = V2TIMGroupMemberFullInfo().apply {
            userID = self
            this.nameCard = nameCard
        }
        suspendCancellableCoroutine<Unit> { manager.setGroupMemberInfo(groupId, info, UnitContinuationCallback(it)) }
        // Only the logged-in user's entry changes, and only if that user is in the loaded list.
        updateMember(self) { it.copy(nameCard = nameCard) }
    }

    override fun addMember(userIDList: List<String>, completion: CompletionHandler?) {
        scope.launch { GroupMemberBatchAddOp(this@GroupMemberStoreImpl, userIDList, completion).run() }
    }

    override fun deleteMember(userIDList: List<String>, completion: CompletionHandler?) {
        scope.launch { GroupMemberBatchDeleteOp(this@GroupMemberStoreImpl, userIDList, completion).run() }
    }

    /** Adds the users, all or nothing, and lists the new members. */
    internal suspend fun addMembers(userIDList: List<String>) {
        suspendCancellableCoroutine<Unit> { manager.inviteUserToGroup(groupId, userIDList, AddGroupMembersCallback(it)) }
        val added = suspendCancellableCoroutine<List<GroupMember>> {
            manager.getGroupMembersInfo(groupId, userIDList, GroupMemberListCallback(it, this))
        }
        // Reached only after both SDK calls resume, so a failure in either leaves the list
        // untouched; users already listed are not added a second time.
        membersFlow.update { list -> list + added.filter { member -> list.none { it.userID == member.userID } } }
    }

    /** Removes the members, all or nothing, from the list. */
    internal suspend fun deleteMembers(userIDList: List<String>) {
        suspendCancellableCoroutine<Unit> { manager.kickGroupMember(groupId, userIDList, "", DeleteGroupMembersCallback(it)) }
        // Reached only when the kick call resumes; IDs that are not in the list are ignored.
        membersFlow.update { list -> list.filter { it.userID !in userIDList } }
    }

    companion object {
        private val FILTERS = mapOf(
            GroupMemberFilterRole.ALL to V2TIMGroupManager.V2TIM_GROUP_MEMBER_FILTER_ALL,
            GroupMemberFilterRole.OWNER to V2TIMGroupManager.V2TIM_GROUP_MEMBER_FILTER_OWNER,
            GroupMemberFilterRole.ADMIN to V2TIMGroupManager.V2TIM_GROUP_MEMBER_FILTER_ADMIN,
            GroupMemberFilterRole.MEMBER to V2TIMGroupManager.V2TIM_GROUP_MEMBER_FILTER_COMMON,
        )

        /**
         * Maps the SDK's full member info onto GroupMember field by field, with the role going
         * through GroupMemberRole.parse.
         */
        @JvmStatic
        fun convert(info: V2TIMGroupMemberFullInfo) = GroupMember(
            userID = info.userID,
            nickname = info.nickName,
            friendRemark = info.friendRemark,
            nameCard = info.nameCard,
            avatarURL = info.faceUrl,
            role = GroupMemberRole.parse(info.role),
            muteUntil = info.muteUntil,
        )
    }
}
