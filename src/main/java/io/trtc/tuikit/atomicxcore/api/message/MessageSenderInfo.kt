/*
 * Holds a message sender's ID with optional names and avatar, and is parcelable so it travels
 * inside MessageInfo.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageSenderInfo(
    var userID: String = "",
    var nickname: String? = null,
    var nameCard: String? = null,
    var friendRemark: String? = null,
    var avatarURL: String? = null,
) : Parcelable
