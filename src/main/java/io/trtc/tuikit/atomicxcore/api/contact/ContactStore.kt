/*
 * Defines the contact and friend application records, the state that a contact store exposes, and
 * a factory. Unlike the stores cached per live ID, create builds a new instance on every call, so
 * two callers hold separate stores.
 */
package io.trtc.tuikit.atomicxcore.api.contact

import io.trtc.tuikit.atomicxcore.impl.contact.ContactStoreImpl
import kotlinx.coroutines.flow.StateFlow

data class ContactInfo(
    var userID: String,
    var nickname: String? = null,
    var avatarURL: String? = null,
    var remark: String? = null,
)

data class FriendApplicationInfo(
    var userID: String,
    var nickname: String? = null,
    var avatarURL: String? = null,
    var addWording: String? = null,
)

data class ContactState(
    val friendList: StateFlow<List<ContactInfo>>,
    val friendApplicationList: StateFlow<List<FriendApplicationInfo>>,
    val friendApplicationUnreadCount: StateFlow<Int>,
    val blackList: StateFlow<List<ContactInfo>>,
)

/** The logged-in user's friends, friend applications and black list, loaded on creation and kept current. */
abstract class ContactStore {
    abstract val state: ContactState

    companion object {
        @JvmStatic
        fun create(): ContactStore = ContactStoreImpl()
    }
}
