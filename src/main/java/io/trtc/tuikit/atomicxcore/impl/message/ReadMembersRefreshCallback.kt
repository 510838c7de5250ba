package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

/**
 * Callback that replaces the repository's refresh member list with the received page.
 */
class ReadMembersRefreshCallback(
    private val handler: CompletionHandler?,
    private val repository: MessageActionStoreImpl
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
    
    /**
     * A null result still reports success and keeps the previous refresh list and cursor.
     */
    override fun onSuccess(list: V2TIMGroupMessageReadMemberList?) {
        list?.let {
            // nextSeq is stored from this page so paging can continue from it.
            repository.refreshSeq = it.nextSeq
            
            val memberList = it.memberInfoList?.map { memberInfo ->
                val member = GroupMember(
                    userID = memberInfo.userID,
                    nickname = memberInfo.nickName,
                    nameCard = memberInfo.nameCard,
                    avatarURL = memberInfo.faceUrl
                )
                // Only full-info entries carry role, friend remark and mute time. Plain entries
                // default to MEMBER.
                if (memberInfo is V2TIMGroupMemberFullInfo) {
                    member.role = GroupMemberRole.parse(memberInfo.role)
                    member.friendRemark = memberInfo.friendRemark
                    member.muteUntil = memberInfo.muteUntil
                } else {
                    member.role = GroupMemberRole.MEMBER
                }
                member
            } ?: emptyList()
            
            // Earlier refresh members are discarded, and a null memberInfoList leaves the list
            // empty.
            repository.refreshMembers.value = memberList
            repository.refreshHasMore.value = !it.isFinished
            
        }
        handler?.onSuccess()
    }
    
    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
