/*
 * Converts a page of group message read-receipt members from the IM SDK into GroupMember objects.
 * It appends them to the store's read or unread member list, chosen by isRead. Each branch updates
 * its own sequence and has-more flag, so read and unread paging advance independently.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

/**
 * Callback that appends a page of group message read members to one of the repository's member lists:
 * the read list (readMembers) when isRead, else the unread list (unreadMembers).
 */
class ReadMemberListCallback(
    private val handler: CompletionHandler?,
    private val isRead: Boolean,
    private val repository: MessageActionStoreImpl
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
    
    override fun onSuccess(v2TIMGroupMessageReadMemberList: V2TIMGroupMessageReadMemberList?) {
        // A null result skips all updates but still reports success below, unlike the reaction
        // callbacks, which treat null as failure.
        v2TIMGroupMessageReadMemberList?.let { memberList ->
            
            val members = memberList.memberInfoList?.mapNotNull { v2TIMGroupMemberInfo ->
                v2TIMGroupMemberInfo?.let {
                    // mapNotNull drops null entries, and a null memberInfoList becomes an empty
                    // list.
                    val member = GroupMember(
                        userID = it.userID,
                        nickname = it.nickName,
                        nameCard = it.nameCard,
                        avatarURL = it.faceUrl
                    )
                    // Only full-info entries carry role, friend remark and mute time. Plain
                    // entries fall back to the MEMBER role.
                    if (it is V2TIMGroupMemberFullInfo) {
                        member.role = GroupMemberRole.parse(it.role)
                        member.friendRemark = it.friendRemark
                        member.muteUntil = it.muteUntil
                    } else {
                        member.role = GroupMemberRole.MEMBER
                    }
                    member
                }
            } ?: emptyList()
            
            if (isRead) {
                repository.readMembersSeq = memberList.nextSeq
                // Adds to what earlier pages loaded, because this callback never clears the list.
                repository.readMembers.value = repository.readMembers.value + members
                repository.readMembersHasMore.value = !memberList.isFinished
                
            } else {
                repository.unreadMembersSeq = memberList.nextSeq
                repository.unreadMembers.value = repository.unreadMembers.value + members
                repository.unreadMembersHasMore.value = !memberList.isFinished
                
            }
        }
        handler?.onSuccess()
    }
    
    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
