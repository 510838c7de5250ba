/*
 * Carries the settings for creating a group and flattens them into an Android Parcel.
 * writeToParcel and CREATOR must handle the fields in the same order, because the parcel holds
 * values by position, not by name.
 */
package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcel
import android.os.Parcelable

data class GroupCreateParams(
    var groupType: GroupType = GroupType.WORK,
    var groupName: String,
    var groupID: String? = null,
    var avatarURL: String? = null,
    var memberList: List<String>? = null,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupCreateParams> = object : Parcelable.Creator<GroupCreateParams> {
            override fun createFromParcel(parcel: Parcel): GroupCreateParams {
                // The type and the name are read with !!, so a parcel without them throws. The
                // type travels as its enum name, and valueOf fails on a name it does not know.
                return GroupCreateParams(
                    GroupType.valueOf(parcel.readString()!!), // GroupType
                    parcel.readString()!!, // groupName
                    parcel.readString(), // groupID
                    parcel.readString(), // avatarURL
                    parcel.createStringArrayList(), // memberList
                )
            }

            override fun newArray(size: Int): Array<GroupCreateParams?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupType.name)
        parcel.writeString(groupName)
        parcel.writeString(groupID)
        parcel.writeString(avatarURL)
        parcel.writeStringList(memberList)
    }
}
