/*
 * Shows a user's avatar: the default image first, then the profile picture fetched by setUser. The
 * reply arrives in UserInfoCallback, which compares it with userId so that a late reply for an
 * earlier user is dropped.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.constraintlayout.utils.widget.ImageFilterView
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory

internal class AtomicAvatarView(
    context: Context
) : ImageFilterView(context) {

    val logger = LoggerFactory.create("AtomicAvatarView", "file", "AtomicXCore-Call", "AtomicAvatarView")
    
    var userId: String? = null
    
    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setImageDrawable(defaultAvatar)
    }
    
    val defaultAvatar: Drawable
    get() = CallCoreView.getDefaultAvatarImage()

    fun setUser(userID: String) {
        // The same id returns early with no new fetch, and an empty id keeps the previous user and
        // image.
        if (this.userId == userID) return
        if (userID.isEmpty()) return
        this.userId = userID

        setImageDrawable(defaultAvatar)

        val userIDList = listOf(userID)
        V2TIMManager.getInstance().getUsersInfo(userIDList, UserInfoCallback(this, userID))
    }

}
