package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import kotlinx.coroutines.flow.update

/**
 * Refreshes the nick names and avatars of cached group members when friend info changes.
 */
class FriendInfoChangeListener(private val repository: GroupMemberStoreImpl) :
    V2TIMFriendshipListener() {
    override fun onFriendInfoChanged(infoList: List<V2TIMFriendInfo?>?) {
        infoList?.let {
            // If a userID appears twice, associateBy keeps the last entry.
            val infoMap = infoList.associateBy { it?.userID }
            // Members with no matching friend entry stay as they are. Only nickname and avatarURL
            // are replaced.
            repository.membersFlow.update { list ->
                list.map { member ->
                    infoMap[member.userID]?.let { friendInfo ->
                        member.copy(
                            nickname = friendInfo.userProfile.nickName,
                            avatarURL = friendInfo.userProfile.faceUrl,
                        )
                    } ?: member
                }
            }
        }
    }
}
