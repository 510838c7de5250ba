/*
 * Fills a participant's background with a blurred avatar once the profile lookup returns. An empty
 * or missing face URL blurs the default avatar. Otherwise AvatarImageLoader loads the URL and
 * hands a path to BackgroundImageLoader.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import io.trtc.tuikit.atomicxcore.impl.extension.AvatarImageLoader

internal class AvatarInfoCallback(private val owner: CallParticipantView) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {

    override fun onSuccess(userList: List<V2TIMUserFullInfo>?) {
        val avatarUrl = userList?.firstOrNull()?.faceUrl ?: ""
        if (avatarUrl.isEmpty()) {
            AvatarBlurUtils.setBlurredDrawable(owner.imageBackground, CallCoreView.getDefaultAvatarImage())
        } else {
            AvatarImageLoader.instance.load(
                avatarUrl,
                owner.imageBackground,
                callback = BackgroundImageLoader(owner)
            )
        }
    }

    override fun onError(code: Int, desc: String?) {
        // On a failed lookup only the tint is applied, and the current image is left.
        owner.imageBackground.setColorFilter(-2145245650)
    }
}
