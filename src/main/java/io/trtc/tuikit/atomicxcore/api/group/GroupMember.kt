/*
 * Holds one group member's profile, role and mute expiry, and lets the object cross Android
 * process boundaries as a Parcelable. writeToParcel and CREATOR must keep the same field order, or
 * reads land in the wrong fields.
 */
package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcel
import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMManager

data class GroupMember(
    var userID: String,
    var nickname: String? = null,
    var friendRemark: String? = null,
    var nameCard: String? = null,
    var avatarURL: String? = null,
    var role: GroupMemberRole = GroupMemberRole.MEMBER,
    var muteUntil: Long = 0
) : Parcelable {

    /**
     * True only when muteUntil is nonzero and later than the IM SDK's server time, so 0 always
     * means not muted.
     */
    val isMuted: Boolean
        get() = muteUntil != 0L && muteUntil > V2TIMManager.getInstance().serverTime

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userID)
        parcel.writeString(nickname)
        parcel.writeString(friendRemark)
        parcel.writeString(nameCard)
        parcel.writeString(avatarURL)
        // The role is stored by enum name, so renaming a GroupMemberRole constant breaks reading
        // older parcels.
        parcel.writeString(role.name)
        parcel.writeLong(muteUntil)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupMember> = object : Parcelable.Creator<GroupMember> {
            override fun createFromParcel(parcel: Parcel): GroupMember {
                // Reads in exactly the write order; userID and role are asserted non-null.
                return GroupMember(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    GroupMemberRole.valueOf(parcel.readString()!!),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<GroupMember?> {
                return arrayOfNulls(size)
            }
        }
    }

}
