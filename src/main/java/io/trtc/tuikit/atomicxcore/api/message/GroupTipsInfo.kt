/*
 * Represents each kind of group tip event as one case of a sealed family, and lets every case
 * travel through an Android Parcel. Each case holds the acting member plus that event's data. Its
 * writeToParcel writes the fields in a fixed order, and its CREATOR reads them back in that same
 * order, so the two must always change together. No case writes a marker for which case it is, so
 * a reader must already know the concrete case and use that case's CREATOR. Lists are written as a
 * count followed by the members, Booleans as 0 or 1, and enum options by constant name.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMember

/**
 * Because the class is sealed, any `when` expression over a GroupTipsInfo must cover every case
 * declared here, including Unknown, so adding a case makes such expressions fail to compile until
 * they handle it.
 */
sealed class GroupTipsInfo : Parcelable {

    /**
     * Parcel layout is opUser's GroupMember record, then an Int count, then one GroupMember record
     * per admin in list order.
     */
    data class SetGroupAdmin(
        val opUser: GroupMember,
        val setAdminMembers: List<GroupMember> = emptyList()
    ) : GroupTipsInfo() {

        /**
         * A companion object named CREATOR compiles to a static CREATOR field on the class, which
         * is where Android looks for a Parcelable's creator.
         */
        companion object CREATOR : Parcelable.Creator<SetGroupAdmin> {
            /**
             * Reads in exactly the order writeToParcel wrote, so for a parcel holding opUser, 2,
             * A, B the result is SetGroupAdmin(opUser, [A, B]).
             */
            override fun createFromParcel(parcel: Parcel): SetGroupAdmin {
                val opUser = GroupMember.CREATOR.createFromParcel(parcel)
                val setAdminMembers = mutableListOf<GroupMember>().apply {
                    // The count written by writeToParcel says how many member records follow; a
                    // count of 0 yields an empty list, and repeat runs no times for a negative
                    // count.
                    val size = parcel.readInt()
                    repeat(size) {
                        add(GroupMember.CREATOR.createFromParcel(parcel))
                    }
                }
                return SetGroupAdmin(opUser, setAdminMembers)
            }

            /**
             * Gives Parcel an array of the requested length with every slot null, to be filled by
             * createFromParcel.
             */
            override fun newArray(size: Int): Array<SetGroupAdmin?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "SetGroupAdmin(opUser=$opUser, setAdminMembers=$setAdminMembers)"
        }

        /**
         * Zero means no special objects such as file descriptors are flattened into the parcel.
         */
        override fun describeContents() = 0

        /**
         * Writes opUser before the list, because createFromParcel reads opUser first.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            // The size goes before the elements so the reader knows how many GroupMember records
            // to consume before the next field.
            parcel.writeInt(setAdminMembers.size)
            setAdminMembers.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Its byte layout is identical to SetGroupAdmin's, so only the CREATOR chosen by the reader
     * decides which of the two cases comes back.
     */
    data class CancelGroupAdmin(
        val opUser: GroupMember,
        val cancelAdminMembers: List<GroupMember> = emptyList()
    ) : GroupTipsInfo() {

        companion object CREATOR : Parcelable.Creator<CancelGroupAdmin> {
            /**
             * Same steps as SetGroupAdmin: opUser first, then a count, then that many members.
             */
            override fun createFromParcel(parcel: Parcel): CancelGroupAdmin {
                val opUser = GroupMember.CREATOR.createFromParcel(parcel)
                val cancelAdminMembers = mutableListOf<GroupMember>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        add(GroupMember.CREATOR.createFromParcel(parcel))
                    }
                }
                return CancelGroupAdmin(opUser, cancelAdminMembers)
            }

            override fun newArray(size: Int): Array<CancelGroupAdmin?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        /**
         * Order must stay opUser, count, members to match createFromParcel above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeInt(cancelAdminMembers.size)
            cancelAdminMembers.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * The inviter comes first in the parcel, followed by the invitee count and the invitees in
     * list order.
     */
    data class InviteToGroup(
        val inviter: GroupMember,
        val invitees: List<GroupMember> = emptyList()
    ) : GroupTipsInfo() {

        companion object CREATOR : Parcelable.Creator<InviteToGroup> {
            /**
             * With a count of 0 after the inviter, the result has an empty invitees list, matching
             * the constructor default.
             */
            override fun createFromParcel(parcel: Parcel): InviteToGroup {
                val inviter = GroupMember.CREATOR.createFromParcel(parcel)
                val invitees = mutableListOf<GroupMember>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        add(GroupMember.CREATOR.createFromParcel(parcel))
                    }
                }
                return InviteToGroup(inviter, invitees)
            }

            override fun newArray(size: Int): Array<InviteToGroup?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "InviteToGroup(inviter=$inviter, invitees=$invitees)"
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            inviter.writeToParcel(parcel, flags)
            parcel.writeInt(invitees.size)
            invitees.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Same opUser, count, members layout as the admin cases, with kickedMembers as the list.
     */
    data class KickedFromGroup(
        val opUser: GroupMember,
        val kickedMembers: List<GroupMember> = emptyList()
    ) : GroupTipsInfo() {

        companion object CREATOR : Parcelable.Creator<KickedFromGroup> {
            override fun createFromParcel(parcel: Parcel): KickedFromGroup {
                val opUser = GroupMember.CREATOR.createFromParcel(parcel)
                val kickedMembers = mutableListOf<GroupMember>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        add(GroupMember.CREATOR.createFromParcel(parcel))
                    }
                }
                return KickedFromGroup(opUser, kickedMembers)
            }

            override fun newArray(size: Int): Array<KickedFromGroup?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "KickedFromGroup(opUser=$opUser, kickedMembers=$kickedMembers)"
        }

        override fun describeContents() = 0

        /**
         * opUser first, then the count, then each kicked member, mirroring the reads in
         * createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeInt(kickedMembers.size)
            kickedMembers.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Carries only the member who left; the parcel holds just that member's record.
     */
    data class QuitGroup(
        val quitMember: GroupMember
    ) : GroupTipsInfo() {

        companion object CREATOR : Parcelable.Creator<QuitGroup> {
            override fun createFromParcel(parcel: Parcel): QuitGroup {
                val quitMember = GroupMember.CREATOR.createFromParcel(parcel)
                return QuitGroup(quitMember)
            }

            override fun newArray(size: Int): Array<QuitGroup?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "QuitGroup(quitMember=$quitMember)"
        }

        override fun describeContents() = 0

        /**
         * Only one record is written, so createFromParcel reads nothing after it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            quitMember.writeToParcel(parcel, flags)
        }
    }

    /**
     * The parcel holds only the joining member's record.
     */
    data class JoinGroup(
        val joinMember: GroupMember
    ) : GroupTipsInfo() {

        companion object CREATOR : Parcelable.Creator<JoinGroup> {
            override fun createFromParcel(parcel: Parcel): JoinGroup {
                val joinMember = GroupMember.CREATOR.createFromParcel(parcel)
                return JoinGroup(joinMember)
            }

            override fun newArray(size: Int): Array<JoinGroup?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "JoinGroup(joinMember=$joinMember)"
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            joinMember.writeToParcel(parcel, flags)
        }
    }

    /**
     * Parcel layout is opUser's record followed by groupName as a String.
     */
    data class ChangeGroupName(
        val opUser: GroupMember,
        val groupName: String
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return buildString {
                append("ChangeGroupName(opUser=")
                append(opUser)
                append(", groupName=")
                append(groupName)
                append(")")
            }
        }

        override fun describeContents() = 0

        /**
         * groupName is non-null here, so the reader's `!!` succeeds for anything this method
         * wrote.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeString(groupName)
        }

        companion object CREATOR : Parcelable.Creator<ChangeGroupName> {
            /**
             * Reads the member first, then the string; a null string in the parcel makes `!!`
             * throw NullPointerException.
             */
            override fun createFromParcel(parcel: Parcel): ChangeGroupName {
                return ChangeGroupName(
                    GroupMember.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ChangeGroupName?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same member-then-String layout as ChangeGroupName, holding groupAvatar.
     */
    data class ChangeGroupAvatar(
        val opUser: GroupMember,
        val groupAvatar: String
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return buildString {
                append("ChangeGroupAvatar(opUser=")
                append(opUser)
                append(", groupAvatar=")
                append(groupAvatar)
                append(")")
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeString(groupAvatar)
        }

        companion object CREATOR : Parcelable.Creator<ChangeGroupAvatar> {
            /**
             * As with ChangeGroupName, the avatar string must be present or `!!` throws.
             */
            override fun createFromParcel(parcel: Parcel): ChangeGroupAvatar {
                return ChangeGroupAvatar(
                    GroupMember.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ChangeGroupAvatar?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Member record, then groupNotification as a String.
     */
    data class ChangeGroupNotification(
        val opUser: GroupMember,
        val groupNotification: String
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return buildString {
                append("ChangeGroupNotification(opUser=")
                append(opUser)
                append(", groupNotification=")
                append(groupNotification)
                append(")")
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeString(groupNotification)
        }

        companion object CREATOR : Parcelable.Creator<ChangeGroupNotification> {
            /**
             * The argument order passed to the constructor follows the read order: member first,
             * then text.
             */
            override fun createFromParcel(parcel: Parcel): ChangeGroupNotification {
                return ChangeGroupNotification(
                    GroupMember.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ChangeGroupNotification?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Member record, then groupIntroduction as a String.
     */
    data class ChangeGroupIntroduction(
        val opUser: GroupMember,
        val groupIntroduction: String
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return buildString {
                append("ChangeGroupIntroduction(opUser=")
                append(opUser)
                append(", groupIntroduction=")
                append(groupIntroduction)
                append(")")
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeString(groupIntroduction)
        }

        companion object CREATOR : Parcelable.Creator<ChangeGroupIntroduction> {
            /**
             * A null introduction read from the parcel throws at `!!` instead of producing a
             * ChangeGroupIntroduction.
             */
            override fun createFromParcel(parcel: Parcel): ChangeGroupIntroduction {
                return ChangeGroupIntroduction(
                    GroupMember.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ChangeGroupIntroduction?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * groupOwner is held as a plain String rather than a GroupMember, so only the acting member is
     * parcelled as a full record.
     */
    data class ChangeGroupOwner(
        val opUser: GroupMember,
        val groupOwner: String
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return buildString {
                append("ChangeGroupOwner(opUser=")
                append(opUser)
                append(", groupOwner=")
                append(groupOwner)
                append(")")
            }
        }

        override fun describeContents() = 0

        /**
         * The owner string follows opUser's record, matching the read order in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeString(groupOwner)
        }

        companion object CREATOR : Parcelable.Creator<ChangeGroupOwner> {
            override fun createFromParcel(parcel: Parcel): ChangeGroupOwner {
                return ChangeGroupOwner(
                    GroupMember.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ChangeGroupOwner?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcel layout is opUser's record, then isMuteAll written as an Int.
     */
    data class ChangeGroupMuteAll(
        val opUser: GroupMember,
        val isMuteAll: Boolean
    ) : GroupTipsInfo() {

        companion object CREATOR : Parcelable.Creator<ChangeGroupMuteAll> {
            override fun createFromParcel(parcel: Parcel): ChangeGroupMuteAll {
                // Any non-zero Int reads as true, so 1 gives true and 0 gives false.
                return ChangeGroupMuteAll(
                    GroupMember.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ChangeGroupMuteAll?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            // Booleans are stored as 1 or 0 and decoded by the `!= 0` test in createFromParcel.
            parcel.writeInt(if (isMuteAll) 1 else 0)
        }
    }

    /**
     * Holds only the acting member; no data about the pinned message itself is carried.
     */
    data class PinGroupMessage(
        val opUser: GroupMember,
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return "PinGroupMessage(opUser=$opUser)"
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<PinGroupMessage> {
            /**
             * Reads a single GroupMember record, the only field writeToParcel writes.
             */
            override fun createFromParcel(parcel: Parcel): PinGroupMessage {
                return PinGroupMessage(
                    GroupMember.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<PinGroupMessage?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same single-member layout as PinGroupMessage, so only the CREATOR used tells the two apart.
     */
    data class UnpinGroupMessage(
        val opUser: GroupMember,
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return "UnpinGroupMessage(opUser=$opUser)"
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<UnpinGroupMessage> {
            override fun createFromParcel(parcel: Parcel): UnpinGroupMessage {
                return UnpinGroupMessage(
                    GroupMember.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<UnpinGroupMessage?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Because mutedGroupMembers has a default but sits before muteTime, leaving out the list
     * requires passing muteTime by name.
     */
    data class MuteGroupMember(
        val opUser: GroupMember,
        val isSelfMuted: Boolean,
        val mutedGroupMembers: List<GroupMember> = emptyList(),
        val muteTime: Long,
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return "MuteGroupMember(opUser=$opUser, isSelfMuted=$isSelfMuted, mutedGroupMembers=$mutedGroupMembers, muteTime=$muteTime)"
        }

        override fun describeContents() = 0

        /**
         * Layout is opUser, isSelfMuted as 1 or 0, member count, members, then muteTime as a Long.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeInt(if (isSelfMuted) 1 else 0)
            parcel.writeInt(mutedGroupMembers.size)
            mutedGroupMembers.forEach {
                it.writeToParcel(parcel, flags)
            }
            // muteTime is written after the whole list, so the reader can reach it only after
            // consuming every member record.
            parcel.writeLong(muteTime)
        }

        companion object CREATOR : Parcelable.Creator<MuteGroupMember> {
            /**
             * For a parcel holding opUser, 1, 2, A, B, 600 this yields isSelfMuted true, members
             * [A, B] and muteTime 600.
             */
            override fun createFromParcel(parcel: Parcel): MuteGroupMember {
                val opUser = GroupMember.CREATOR.createFromParcel(parcel)
                val isSelfMuted = parcel.readInt() != 0
                val mutedGroupMembers = mutableListOf<GroupMember>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        add(GroupMember.CREATOR.createFromParcel(parcel))
                    }
                }
                val muteTime = parcel.readLong()
                return MuteGroupMember(opUser, isSelfMuted, mutedGroupMembers, muteTime)
            }

            override fun newArray(size: Int): Array<MuteGroupMember?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The option is parcelled by its enum constant name, after opUser's record.
     */
    data class ChangeInviteToGroupApproval(
        val opUser: GroupMember,
        val groupInviteOption: GroupInviteOption
    ) : GroupTipsInfo() {

        override fun toString(): String {
            return "ChangeInviteToGroupApproval(opUser=$opUser, groupInviteOption=$groupInviteOption)"
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            // Writing the name rather than the ordinal keeps decoding independent of constant
            // order.
            parcel.writeString(groupInviteOption.name)
        }

        companion object CREATOR : Parcelable.Creator<ChangeInviteToGroupApproval> {
            /**
             * valueOf throws IllegalArgumentException when the name matches no GroupInviteOption
             * constant, and `!!` throws if the string is null.
             */
            override fun createFromParcel(parcel: Parcel): ChangeInviteToGroupApproval {
                return ChangeInviteToGroupApproval(
                    GroupMember.CREATOR.createFromParcel(parcel),
                    GroupInviteOption.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<ChangeInviteToGroupApproval?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same layout as ChangeInviteToGroupApproval: opUser's record, then the GroupJoinOption
     * constant name.
     */
    data class ChangeJoinGroupApproval(
        val opUser: GroupMember,
        val groupJoinOption: GroupJoinOption
    ) : GroupTipsInfo() {
        override fun toString(): String {
            return "ChangeJoinGroupApproval(opUser=$opUser, groupJoinOption=$groupJoinOption)"
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            opUser.writeToParcel(parcel, flags)
            parcel.writeString(groupJoinOption.name)
        }

        companion object CREATOR : Parcelable.Creator<ChangeJoinGroupApproval> {
            /**
             * The string read back must equal a GroupJoinOption constant name exactly, or valueOf
             * throws.
             */
            override fun createFromParcel(parcel: Parcel): ChangeJoinGroupApproval {
                return ChangeJoinGroupApproval(
                    GroupMember.CREATOR.createFromParcel(parcel),
                    GroupJoinOption.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<ChangeJoinGroupApproval?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A singleton case with no data of its own, so every Unknown is the same instance.
     */
    object Unknown : GroupTipsInfo() {

        override fun describeContents() = 0

        /**
         * Writes one Int so that the parcel holds exactly what the CREATOR below reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Unknown> = object : Parcelable.Creator<Unknown> {
            // Reads and discards the one Int, whatever its value, and always returns the same
            // Unknown instance.
            override fun createFromParcel(parcel: Parcel): Unknown {
                parcel.readInt()
                return Unknown
            }

            override fun newArray(size: Int): Array<Unknown?> = arrayOfNulls(size)
        }
    }
}
