/*
 * Turns one SDK page of a group message's unread members into GroupMember values and stores it in
 * MessageActionStoreImpl's unread-member fields, together with the paging cursor and a has-more
 * flag. The store is written before the handler hears of success, so a completion that reads
 * unreadMembers sees the new page. An SDK error reaches only the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

/**
 * Callback that replaces the repository's unread member list with the received page.
 */
class UnreadMembersCallback(
    private val handler: CompletionHandler?,
    private val repository: MessageActionStoreImpl
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
    
    /**
     * A null result still reports success and keeps the previous unread list and cursor.
     */
    override fun onSuccess(list: V2TIMGroupMessageReadMemberList?) {
        list?.let {
            // The cursor for the next page is stored even when this page holds no members.
            repository.unreadMembersSeq = it.nextSeq
            
            // Null entries are dropped, and a null memberInfoList gives an empty list.
            val memberList = it.memberInfoList?.mapNotNull { memberInfo ->
                memberInfo?.let { info ->
                    val member = GroupMember(
                        userID = info.userID,
                        nickname = info.nickName,
                        nameCard = info.nameCard,
                        avatarURL = info.faceUrl
                    )
                    // Only full-info entries carry role, friend remark and mute time. Plain
                    // entries default to MEMBER.
                    if (info is V2TIMGroupMemberFullInfo) {
                        // The role is parsed from the SDK's role value.
                        member.role = GroupMemberRole.parse(info.role)
                        member.friendRemark = info.friendRemark
                        member.muteUntil = info.muteUntil
                    } else {
                        member.role = GroupMemberRole.MEMBER
                    }
                    member
                }
            } ?: emptyList()
            
            // Whatever unreadMembers held before is discarded, not appended to.
            repository.unreadMembers.value = memberList
            // More pages remain until the SDK marks the list finished.
            repository.unreadMembersHasMore.value = !it.isFinished
            
        }
        // Runs after the store fields are written, and also when the result is null.
        handler?.onSuccess()
    }
    
    override fun onError(code: Int, desc: String?) {
        // A null description is passed on as an empty string.
        handler?.onFailure(code, desc ?: "")
    }
}
