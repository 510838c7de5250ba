/*
 * Bridges an IM SDK group-member query callback into a suspended coroutine. Errors resume it with
 * a GroupOperationError; successes convert each member and resume with the list. Only MEMBER-role
 * queries also write the paging cursor to the shared store, so its nextSeq and hasMore follow the
 * latest MEMBER page.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class MemberInfoCallback(
    private val role: GroupMemberFilterRole,
    private val repository: GroupMemberStoreImpl,
    private val continuation: CancellableContinuation<List<GroupMember>>
) : V2TIMValueCallback<V2TIMGroupMemberInfoResult> {
    override fun onError(code: Int, desc: String?) {
        ContinuationResumer.resumeWithFailure(
            GroupOperationError(code, desc),
            continuation
        )
    }

    override fun onSuccess(result: V2TIMGroupMemberInfoResult?) {
        // A null result or member list resumes with an empty list rather than failing.
        val resultList = result?.memberInfoList?.map {
            GroupMemberStoreImpl.convert(it)
        } ?: emptyList()
        if (role == GroupMemberFilterRole.MEMBER) {
            // A null result gives 0, which ends paging: nextSeq 120 sets hasMore true, while 0
            // sets it false.
            repository.nextSeq = result?.nextSeq ?: 0
            repository.hasMore.value = repository.nextSeq > 0
        }
        continuation.resume(resultList)
    }
}
