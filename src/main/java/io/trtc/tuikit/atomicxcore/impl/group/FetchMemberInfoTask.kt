/*
 * Fetches profile details for the given user IDs in the repository's group and hands them to the
 * handler. run suspends on the group manager's query, and GroupMemberListCallback resumes the
 * continuation with either the members or a GroupOperationError. Only that error type is turned
 * into onFailure.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.group.GetMemberInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError
import kotlinx.coroutines.suspendCancellableCoroutine

class FetchMemberInfoTask(
    private val repository: GroupMemberStoreImpl,
    private val members: List<String>,
    private val handler: GetMemberInfoCompletionHandler
) {

    suspend fun run() {
        try {
            // Suspends until GroupMemberListCallback resumes the continuation. Cancelling the
            // calling coroutine abandons the wait.
            val groupMemberList = suspendCancellableCoroutine<List<GroupMember>> { continuation ->
                V2TIMManager.getGroupManager().getGroupMembersInfo(
                    repository.groupId,
                    members,
                    GroupMemberListCallback(continuation, repository)
                )
            }
            // This line runs only when the continuation resumes with a value.
            handler.onSuccess(groupMemberList)
        } catch (e: GroupOperationError) {
            handler.onFailure(e.code, e.desc)
        }
    }
}
