/*
 * Handles a further page of reaction users. Unlike ReactionUsersCallback, it appends the mapped
 * profiles to the store's current list instead of replacing it. It still updates the next sequence
 * and has-more flag. The optional CompletionHandler hears success, or failure for a null result or
 * an SDK error.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReactionUserResult
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

/**
 * Callback that appends a page of reaction users to the repository's reaction user list.
 */
class ReactionUsersPageCallback(
    private val repository: MessageActionStoreImpl,
    private val handler: CompletionHandler?
) : V2TIMValueCallback<V2TIMMessageReactionUserResult> {
    
    override fun onSuccess(reactionUserResult: V2TIMMessageReactionUserResult?) {
        if (reactionUserResult != null) {
            repository.reactionNextSeq = reactionUserResult.nextSeq
            
            // A null or empty page assigns no new list value, leaving earlier users untouched.
            reactionUserResult.userInfoList?.let { userInfoList ->
                if (userInfoList.isNotEmpty()) {
                    val newUsers = mutableListOf<UserProfile>()
                    userInfoList.forEach { userInfo ->
                        val profile = UserProfile(
                            userInfo.userID ?: "",
                            userInfo.nickName,
                            userInfo.faceUrl
                        )
                        profile.birthday = userInfo.birthday
                        newUsers.add(profile)
                    }
                    // The + operator builds a new list and leaves the old value unmodified. For
                    // example, 20 loaded users plus a 20-user page gives 40.
                    repository.reactionUsers.value = repository.reactionUsers.value + newUsers
                }
            }
            
            repository.reactionUsersHasMore.value = !reactionUserResult.isFinished
            
            handler?.onSuccess()
        } else {
            handler?.onFailure(6017, "Result is null")
        }
    }
    
    /**
     * A null description is passed on as an empty string.
     */
    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
