/*
 * Turns one SDK page of a group message's read members into GroupMember values and stores it in
 * MessageActionStoreImpl's read-member fields, together with the paging cursor and a has-more
 * flag. The store is written before the handler hears of success, so a completion that reads
 * readMembers sees the new page. An SDK error reaches only the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

/**
 * Callback that replaces the repository's read member list with the received page.
 */
class ReadMembersCallback(
    private val handler: CompletionHandler?,
    private val repository: MessageActionStoreImpl
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
    
    /**
     * A null result still reports success and keeps the previous read list and cursor.
     */
    override fun onSuccess(list: V2TIMGroupMessageReadMemberList?) {
        list?.let {
            // nextSeq is stored from this page so paging can continue from it.
            repository.readMembersSeq = it.nextSeq
            
            // Members keep the order in which the SDK page lists them.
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
                    // The role is parsed from the SDK's role value.
                    member.role = GroupMemberRole.parse(memberInfo.role)
                    member.friendRemark = memberInfo.friendRemark
                    member.muteUntil = memberInfo.muteUntil
                } else {
                    member.role = GroupMemberRole.MEMBER
                }
                member
            } ?: emptyList()
            
            // Earlier read members are discarded, and a null memberInfoList leaves the list
            // empty.
            repository.readMembers.value = memberList
            // More pages remain until the SDK marks the list finished.
            repository.readMembersHasMore.value = !it.isFinished
            
        }
        // Runs after the store fields are written, and also when the result is null.
        handler?.onSuccess()
    }
    
    override fun onError(code: Int, desc: String?) {
        // A null description is passed on as an empty string.
        handler?.onFailure(code, desc ?: "")
    }
}
