/*
 * Receives a loaded avatar's file path and blurs it into the participant background.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

internal class BackgroundImageLoader(private val owner: CallParticipantView) : (String) -> Unit {

    override fun invoke(avatarPath: String) {
        AvatarBlurUtils.setBlurredAvatarFromPath(owner.imageBackground, avatarPath)
    }
}
