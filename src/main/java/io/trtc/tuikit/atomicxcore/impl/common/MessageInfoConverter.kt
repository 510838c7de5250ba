/*
 * Turns IM SDK messages into the store's MessageInfo, reading only the message and the SDK's
 * current login user. toMessageInfo copies the plain fields, picks messageType through the reverse
 * of ELEM_TYPES, and gets the status from toStatus and the payload from toPayload, which reads the
 * one elem that matches elemType. Group tips go on through toGroupTipsInfo, which turns SDK member
 * info into GroupMember values and chooses the GroupTipsInfo kind. Unknown elem types give
 * MessageType.UNKNOWN and a null payload.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupTipsElem
import com.tencent.imsdk.v2.V2TIMImageElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.CustomMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FaceMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.GroupTipsInfo
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MergedMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageReceipt
import io.trtc.tuikit.atomicxcore.api.message.MessageSenderInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TipsMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

/** The SDK's elem type of each message type. */
internal val ELEM_TYPES = mapOf(
    MessageType.TEXT to V2TIMMessage.V2TIM_ELEM_TYPE_TEXT,
    MessageType.CUSTOM to V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM,
    MessageType.IMAGE to V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE,
    MessageType.AUDIO to V2TIMMessage.V2TIM_ELEM_TYPE_SOUND,
    MessageType.VIDEO to V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO,
    MessageType.FILE to V2TIMMessage.V2TIM_ELEM_TYPE_FILE,
    MessageType.FACE to V2TIMMessage.V2TIM_ELEM_TYPE_FACE,
    MessageType.TIPS to V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS,
    MessageType.MERGED to V2TIMMessage.V2TIM_ELEM_TYPE_MERGER,
)

/**
 * Reverse of ELEM_TYPES; an elem type it lacks becomes MessageType.UNKNOWN in toMessageInfo.
 */
private val MESSAGE_TYPES = ELEM_TYPES.entries.associate { (type, elem) -> elem to type }

/**
 * Any SDK status not listed here falls to INIT.
 */
private fun V2TIMMessage.toStatus(): MessageStatus = when (status) {
    V2TIMMessage.V2TIM_MSG_STATUS_SENDING -> MessageStatus.SENDING
    V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC -> MessageStatus.SEND_SUCCESS
    V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL -> MessageStatus.SEND_FAIL
    V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED -> MessageStatus.DELETED
    V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED -> MessageStatus.REVOKED
    else -> MessageStatus.INIT
}

/** Local paths are the sender's own files, so only the sender's messages carry them. */
private fun V2TIMMessage.toPayload(): MessagePayload? {
    // Gives the path for the user's own messages and null for received ones, even when the SDK
    // reports a path.
    val local = { path: String? -> path.takeIf { isSelf } }
    // Only the elem matching elemType is read; an elem type not handled below gives a null
    // payload.
    return when (elemType) {
        V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> TextMessagePayload(textElem.text)
        // The custom data bytes become a String in the default charset; a missing description or
        // extension becomes empty.
        V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> customElem.let {
            CustomMessagePayload(String(it.data), it.description ?: "", it.extension ?: "")
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> imageElem.let { elem ->
            val url = { type: Int -> elem.imageList.firstOrNull { it.type == type }?.url }
            ImageMessagePayload(
                originalImagePath = local(elem.path),
                originalImageUrl = url(V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN),
                largeImageUrl = url(V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE),
                thumbImageUrl = url(V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB),
            )
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> videoElem.let {
            // Arguments run video path, video URL, snapshot path, snapshot URL, duration; both
            // paths pass through local.
            VideoMessagePayload(local(it.videoPath), it.videoUrl, local(it.snapshotPath), it.snapshotUrl, it.duration)
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> soundElem.let {
            // One field holds the sound: the local path on own messages, else the remote URL, else
            // an empty string, so a received sound gets its URL or nothing.
            AudioMessagePayload(local(it.path) ?: it.url ?: "", it.duration)
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_FILE -> fileElem.let {
            FileMessagePayload(it.fileName ?: "", it.fileSize, local(it.path), it.url)
        }
        // Face data missing in the SDK becomes an empty string.
        V2TIMMessage.V2TIM_ELEM_TYPE_FACE -> faceElem.let { FaceMessagePayload(it.index, String(it.data ?: ByteArray(0))) }
        // A missing title becomes empty and a missing abstract list an empty list.
        V2TIMMessage.V2TIM_ELEM_TYPE_MERGER -> mergerElem.let { MergedMessagePayload(it.title ?: "", it.abstractList ?: emptyList()) }
        V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> TipsMessagePayload(groupTipsElem.toGroupTipsInfo())
        else -> null
    }
}

/**
 * Copies SDK member fields one to one, with faceUrl going to avatarURL.
 */
private fun V2TIMGroupMemberInfo.toGroupMember() =
    GroupMember(userID = userID, nickname = nickName, friendRemark = friendRemark, nameCard = nameCard, avatarURL = faceUrl)

/** Group tips become the GroupTipsInfo kind of their type; a group info change by its first changed field. */
private fun V2TIMGroupTipsElem.toGroupTipsInfo(): GroupTipsInfo {
    // The operator is converted once and reused by every kind below.
    val op = opMember.toGroupMember()
    val members = memberList.map { it.toGroupMember() }
    return when (type) {
        // Uses the first listed member, or the operator when memberList is empty.
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN -> GroupTipsInfo.JoinGroup(members.firstOrNull() ?: op)
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_INVITE -> GroupTipsInfo.InviteToGroup(op, members)
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT -> GroupTipsInfo.QuitGroup(op)
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED -> GroupTipsInfo.KickedFromGroup(op, members)
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_SET_ADMIN -> GroupTipsInfo.SetGroupAdmin(op, members)
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_CANCEL_ADMIN -> GroupTipsInfo.CancelGroupAdmin(op, members)
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_PINNED_MESSAGE_ADDED -> GroupTipsInfo.PinGroupMessage(op)
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_PINNED_MESSAGE_DELETED -> GroupTipsInfo.UnpinGroupMessage(op)
        // Every member info change is read as a mute change.
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE -> {
            val self = V2TIMManager.getInstance().loginUser
            val changes = memberChangeInfoList
            // isSelfMuted scans all changes for the login user, but muteTime comes from the first
            // change only: changes [B: 60, self: 0] give false and 60.
            GroupTipsInfo.MuteGroupMember(
                opUser = op,
                isSelfMuted = changes.any { it.userID == self && it.muteTime > 0 },
                mutedGroupMembers = members,
                muteTime = changes.firstOrNull()?.muteTime ?: 0L,
            )
        }
        V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE -> {
            // Only the first change counts, so a tip changing name and introduction together
            // becomes ChangeGroupName; an empty list gives Unknown.
            val change = groupChangeInfoList.firstOrNull() ?: return GroupTipsInfo.Unknown
            // A missing value is passed on as an empty string to the text-valued kinds.
            val value = change.value ?: ""
            when (change.type) {
                V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME -> GroupTipsInfo.ChangeGroupName(op, value)
                V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION -> GroupTipsInfo.ChangeGroupIntroduction(op, value)
                V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NOTIFICATION -> GroupTipsInfo.ChangeGroupNotification(op, value)
                V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL -> GroupTipsInfo.ChangeGroupAvatar(op, value)
                V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER -> GroupTipsInfo.ChangeGroupOwner(op, value)
                // The mute-all flag comes from boolValue, not from value.
                V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_SHUT_UP_ALL -> GroupTipsInfo.ChangeGroupMuteAll(op, change.boolValue)
                // The join option is found by matching intValue against GroupJoinOption values; an
                // intValue matching none throws NoSuchElementException.
                V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_GROUP_ADD_OPT ->
                    GroupTipsInfo.ChangeJoinGroupApproval(op, GroupJoinOption.entries.first { it.value == change.intValue })
                // Same lookup against GroupInviteOption, with the same throw when nothing matches.
                V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_GROUP_APPROVE_OPT ->
                    GroupTipsInfo.ChangeInviteToGroupApproval(op, GroupInviteOption.entries.first { it.value == change.intValue })
                else -> GroupTipsInfo.Unknown
            }
        }
        else -> GroupTipsInfo.Unknown
    }
}

/** The store's view of an SDK message. */
fun V2TIMMessage.toMessageInfo(): MessageInfo = MessageInfo(
    msgID = msgID ?: "",
    status = toStatus(),
    timestamp = timestamp,
    sequence = seq,
    sender = MessageSenderInfo(sender ?: "", nickName, nameCard, friendRemark, faceUrl),
    isSelf = isSelf,
    isRead = isRead,
    needReadReceipt = isNeedReadReceipt,
    receipt = MessageReceipt(isPeerRead = isPeerRead),
    messageType = MESSAGE_TYPES[elemType] ?: MessageType.UNKNOWN,
    messagePayload = toPayload(),
)
