/*
 * Mirrors the friendship manager's friend list, blacklist and friend applications into state
 * flows, which ContactState exposes read-only. The constructor registers a friendship listener and
 * then loads once. Every friend-info or friendship change triggers reload, which reissues all
 * three queries and replaces each list whole when its callback succeeds. A failed query leaves the
 * previous values in place.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactState
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ContactStoreImpl : ContactStore() {
    private val manager = V2TIMManager.getFriendshipManager()
    private val friendList = MutableStateFlow<List<ContactInfo>>(emptyList())
    private val applicationList = MutableStateFlow<List<FriendApplicationInfo>>(emptyList())
    private val applicationUnreadCount = MutableStateFlow(0)
    private val blackList = MutableStateFlow<List<ContactInfo>>(emptyList())

    override val state = ContactState(
        friendList.asStateFlow(),
        applicationList.asStateFlow(),
        applicationUnreadCount.asStateFlow(),
        blackList.asStateFlow()
    )

    init {
        manager.addFriendListener(object : V2TIMFriendshipListener() {
            // Any change reloads everything, whichever friends it names, instead of patching only
            // the changed entries.
            override fun onFriendInfoChanged(infoList: List<V2TIMFriendInfo>) = reload()

            override fun onFriendshipChanged() = reload()
        })
        reload()
    }

    private fun V2TIMFriendInfo.toContact() =
        ContactInfo(userID, userProfile.nickName, userProfile.faceUrl, friendRemark)

    /**
     * Adapts a success lambda to the SDK's value callback. Errors are dropped, so a failed query
     * keeps the flow's last value, which is empty until the first success.
     */
    private fun <T> result(onResult: (T) -> Unit) = object : V2TIMValueCallback<T> {
        override fun onSuccess(t: T) = onResult(t)

        override fun onError(code: Int, desc: String?) = Unit
    }

    /**
     * The three queries are issued independently and nothing orders their callbacks, so for a
     * moment the lists can reflect different loads.
     */
    private fun reload() {
        manager.getFriendList(result<List<V2TIMFriendInfo>> { list -> friendList.value = list.map { it.toContact() } })
        manager.getBlackList(result<List<V2TIMFriendInfo>> { list -> blackList.value = list.map { it.toContact() } })
        manager.getFriendApplicationList(result<V2TIMFriendApplicationResult> { result ->
            applicationList.value = result.friendApplicationList.map {
                FriendApplicationInfo(it.userID, it.nickname, it.faceUrl, it.addWording)
            }
            // The unread count comes from the same result as the application list, so the two
            // always change together.
            applicationUnreadCount.value = result.unreadCount
        })
    }
}
