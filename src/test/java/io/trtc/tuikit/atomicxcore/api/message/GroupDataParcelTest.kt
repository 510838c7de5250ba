/*
 * Checks that group data survives Parcel serialization and that chat group tips become
 * GroupTipsInfo. The first test round-trips every GroupTipsInfo kind through its own CREATOR. It
 * then round-trips GroupCreateParams with and without a member list, and a tips MessageInfo
 * through writeParcelable. The second test builds ChatServer state, posts kick and rename tips and
 * maps them with toMessageInfo.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable
import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupTipsElem
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.group.GroupCreateParams
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.impl.common.toMessageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupDataParcelTest {
    /**
     * Writes the value, rewinds, reads it back with the given creator, and recycles the parcel
     * only after the read.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Without rewinding, the read would start after the written data.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun groupDataWritesAndReadsBackWhole() {
        // admin fills every constructor field, while plain keeps the defaults, so both full and
        // default-valued members are round-tripped.
        val admin = GroupMember("u1", "Ann", "boss", "Ann (ops)", "a.png", GroupMemberRole.ADMIN, 99L)
        val plain = GroupMember("u2")
        // Each kind is paired with the CREATOR of its own subtype, because writeToParcel writes no
        // class name and roundTrip reads with the creator it is given.
        val kinds = listOf<Pair<GroupTipsInfo, Parcelable.Creator<out GroupTipsInfo>>>(
            GroupTipsInfo.SetGroupAdmin(admin, listOf(plain, admin)) to GroupTipsInfo.SetGroupAdmin.CREATOR,
            GroupTipsInfo.KickedFromGroup(admin) to GroupTipsInfo.KickedFromGroup.CREATOR,
            GroupTipsInfo.ChangeGroupName(admin, "Team") to GroupTipsInfo.ChangeGroupName.CREATOR,
            GroupTipsInfo.ChangeGroupMuteAll(admin, true) to GroupTipsInfo.ChangeGroupMuteAll.CREATOR,
            GroupTipsInfo.MuteGroupMember(admin, true, listOf(plain), 600L) to GroupTipsInfo.MuteGroupMember.CREATOR,
            GroupTipsInfo.ChangeJoinGroupApproval(admin, GroupJoinOption.AUTH) to GroupTipsInfo.ChangeJoinGroupApproval.CREATOR,
            GroupTipsInfo.ChangeInviteToGroupApproval(admin, GroupInviteOption.ANY) to GroupTipsInfo.ChangeInviteToGroupApproval.CREATOR,
            GroupTipsInfo.Unknown to GroupTipsInfo.Unknown.CREATOR,
        )
        for ((info, creator) in kinds) {
            // The list holds creators of subtypes, so the cast lets roundTrip treat each one as a
            // creator of the base type.
            @Suppress("UNCHECKED_CAST")
            assertEquals(info, roundTrip(info, creator as Parcelable.Creator<GroupTipsInfo>))
        }
        val params = GroupCreateParams(GroupType.MEETING, "Standup", null, "g.png", listOf("u1", "u2"))
        assertEquals(params, roundTrip(params, GroupCreateParams.CREATOR))
        // A null member list must come back null, not empty.
        assertEquals(params.copy(memberList = null), roundTrip(params.copy(memberList = null), GroupCreateParams.CREATOR))

        val message = MessageInfo(msgID = "m", messageType = MessageType.TIPS, messagePayload = TipsMessagePayload(kinds[0].first))
        val parcel = Parcel.obtain()
        parcel.writeParcelable(message, 0)
        parcel.setDataPosition(0)
        // readParcelable resolves the written class name, so it needs a class loader that can find
        // MessageInfo.
        assertEquals(message, parcel.readParcelable<MessageInfo>(MessageInfo::class.java.classLoader))
    }

    @Test
    fun groupTipsBecomeGroupTipsInfo() {
        // ChatServer keeps state between tests, so it is cleared first.
        ChatServer.reset()
        ChatServer.addUser("ann", "Ann", null)
        ChatServer.createGroup("g1", listOf("ann", "me"))
        V2TIMManager.getInstance().login("me", "", object : V2TIMCallback {
            override fun onSuccess() = Unit
            override fun onError(code: Int, desc: String?) = Unit
        })
        val kick = V2TIMGroupTipsElem(V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED, ChatServer.memberInfo("g1", "ann"))
        // The expected result shows the kicked members come from memberList, while the operator is
        // the member given to the constructor.
        kick.memberList.add(ChatServer.memberInfo("g1", "me"))
        val rename = V2TIMGroupTipsElem(V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE, ChatServer.memberInfo("g1", "ann"))
        rename.groupChangeInfoList.add(V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME, "Crew", false, 0))

        val kicked = ChatServer.postGroupTips("g1", kick).toMessageInfo()
        assertEquals(MessageType.TIPS, kicked.messageType)
        val info = (kicked.messagePayload as TipsMessagePayload).groupTipsInfo as GroupTipsInfo.KickedFromGroup
        assertEquals("Ann", info.opUser.nickname)
        assertEquals(listOf("me"), info.kickedMembers.map { it.userID })
        // A rename maps to ChangeGroupName with the operator as a GroupMember holding only ID and
        // nickname. Equality therefore needs every other field at its default.
        assertEquals(
            GroupTipsInfo.ChangeGroupName(GroupMember("ann", "Ann"), "Crew"),
            (ChatServer.postGroupTips("g1", rename).toMessageInfo().messagePayload as TipsMessagePayload).groupTipsInfo
        )
    }
}
