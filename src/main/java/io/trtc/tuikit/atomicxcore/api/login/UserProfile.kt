/*
 * Holds a user's profile. birthday is declared in the body, so equals, copy and toString ignore
 * it.
 */
package io.trtc.tuikit.atomicxcore.api.login

data class UserProfile(
    var userID: String,
    var nickname: String? = null,
    var avatarURL: String? = null,
) {
    var birthday: Long = 0
}
