/*
 * Handles the profile lookup started by AtomicAvatarView.setUser and loads the returned face URL
 * into that view.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.extension.AvatarImageLoader

internal class UserInfoCallback(
    private val view: AtomicAvatarView,
    private val userId: String
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {

    override fun onError(code: Int, desc: String?) {
        // A failed lookup is only logged, and the view keeps the default avatar set before the
        // request.
        view.logger.error("[AtomicAvatarView] getUsersInfo failed: code=$code desc=$desc")
    }

    override fun onSuccess(userList: List<V2TIMUserFullInfo>?) {
        // Replies for a user the view no longer shows are dropped, and an empty URL also keeps the
        // default.
        if (view.userId == userId) {
            val avatarUrl = userList?.firstOrNull()?.faceUrl ?: ""
            if (avatarUrl.isNotEmpty()) {
                AvatarImageLoader.instance.load(avatarUrl, view, view.defaultAvatar)
            }
        }
    }
}
