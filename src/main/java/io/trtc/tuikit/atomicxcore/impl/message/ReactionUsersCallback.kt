/*
 * Handles the IM SDK's reaction-user query by replacing the store's reaction user list with the
 * returned page. It also saves the next sequence and the has-more flag, then notifies the optional
 * CompletionHandler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReactionUserResult
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

/**
 * Callback that replaces the repository's reaction user list with the received page.
 */
class ReactionUsersCallback(
    private val repository: MessageActionStoreImpl,
    private val handler: CompletionHandler?
) : V2TIMValueCallback<V2TIMMessageReactionUserResult> {
    
    override fun onSuccess(reactionUserResult: V2TIMMessageReactionUserResult?) {
        if (reactionUserResult != null) {
            repository.reactionNextSeq = reactionUserResult.nextSeq
            
            val users = mutableListOf<UserProfile>()
            // A null userInfoList still assigns an empty list, clearing any previous users.
            reactionUserResult.userInfoList?.forEach { userInfo ->
                
                val profile = UserProfile(
                    userInfo.userID ?: "",
                    userInfo.nickName,
                    userInfo.faceUrl
                )
                profile.birthday = userInfo.birthday
                users.add(profile)
            }
            repository.reactionUsers.value = users
            // isFinished is inverted, so more pages remain while the SDK reports unfinished.
            repository.reactionUsersHasMore.value = !reactionUserResult.isFinished
            
            handler?.onSuccess()
        } else {
            // A success call with no result is reported as a failure with code 6017.
            handler?.onFailure(6017, "Result is null")
        }
    }
    
    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
