/*
 * Checks that the contact, conversation list and conversation group stores keep their state in
 * step with changes made on ChatServer or through the V2TIMManager managers. Each test seeds
 * users, logs in as alice, creates a store and then drives changes, reading the store's state
 * flows right after each step. Most assertions follow the triggering call with no wait. Only the
 * read marking in the conversation test calls idle() first.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.login
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactAndConversationStoresTest {
    /**
     * Callback for SDK calls whose success needs no checking. Any error is rethrown as an
     * AssertionError, so the test fails at that call.
     */
    private val ignore = object : V2TIMCallback {
        override fun onSuccess() = Unit
        override fun onError(code: Int, desc: String?) = throw AssertionError(desc)
    }

    @Before
    fun setUp() {
        // Clears users, friendships, groups and messages so nothing carries over between tests.
        // Nicknames are the upper-cased IDs, which the nickname assertions below depend on.
        ChatServer.reset()
        listOf("alice", "bob", "carol").forEach { ChatServer.addUser(it, it.uppercase(), null) }
        login("alice")
    }

    @Test
    fun contactsFollowFriendshipEvents() {
        ChatServer.addFriends("alice", "bob")
        val store = ContactStore.create()
        // The friendship exists before the store is created, so the store's first load must
        // already list bob, whose nickname is BOB.
        assertEquals(listOf("BOB"), store.state.friendList.value.map { it.nickname })

        // Carol's application arrives after the store exists, so it must reach the store as an
        // event with one unread application. Marking applications read drops the count to 0.
        ChatServer.applyFriend("carol", "alice", "hi, it's Carol")
        assertEquals(listOf("hi, it's Carol"), store.state.friendApplicationList.value.map { it.addWording })
        assertEquals(1, store.state.friendApplicationUnreadCount.value)
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(ignore)
        assertEquals(0, store.state.friendApplicationUnreadCount.value)

        // Once carol becomes a friend, her pending application is cleared and the friend list
        // reads bob then carol.
        ChatServer.addFriends("carol", "alice")
        assertEquals(listOf("bob", "carol"), store.state.friendList.value.map { it.userID })
        assertEquals(emptyList<Any>(), store.state.friendApplicationList.value)
        V2TIMManager.getFriendshipManager().addToBlackList(listOf("bob"), ignore)
        assertEquals(listOf("carol"), store.state.friendList.value.map { it.userID })
        assertEquals(listOf("bob"), store.state.blackList.value.map { it.userID })
        // Adding an existing user again changes her profile, so the friend entry's nickname goes
        // from CAROL to Caroline.
        ChatServer.addUser("carol", "Caroline", null)
        assertEquals("Caroline", store.state.friendList.value.single().nickname)
    }

    @Test
    fun conversationsCountUnreadAndFollowMessages() {
        val manager = V2TIMManager.getMessageManager()
        ChatServer.createGroup("g1", listOf("bob", "alice"))
        val store = ConversationListStore.create()
        ChatServer.sendMessage("bob", "alice", null, manager.createTextMessage("one"))
        ChatServer.sendMessage("bob", "alice", null, manager.createTextMessage("two"))
        ChatServer.sendMessage("carol", "alice", null, manager.createTextMessage("hey"))
        ChatServer.sendMessage("bob", null, "g1", manager.createTextMessage("team"))
        // The newest conversation comes first: the group message was sent last, then carol's, then
        // bob's two. Bob's conversation counts 2 unread, so the total is 1 + 1 + 2 = 4.
        assertEquals(listOf("group_g1", "c2c_carol", "c2c_bob"), store.state.conversationList.value.map { it.conversationID })
        assertEquals(listOf(1, 1, 2), store.state.conversationList.value.map { it.unreadCount })
        assertEquals(4L, store.state.totalUnreadCount.value)
        assertEquals("two", (store.state.conversationList.value[2].lastMessage!!.messagePayload as TextMessagePayload).text)

        // Loading bob's messages marks them read. idle() lets that finish, and the total drops
        // from 4 to 2.
        MessageListStore.create("c2c_bob").loadMessages(null, null)
        idle()
        assertEquals(2L, store.state.totalUnreadCount.value)
        assertEquals(false, store.state.hasMoreConversations.value)
    }

    @Test
    fun conversationGroupsFollowTheirEvents() {
        val store = ConversationGroupStore.create()
        assertEquals(emptyList<String>(), store.state.groupList.value)
        // Work is given c2c_bob before that conversation exists. Once bob's message creates the
        // conversation, it reports Work as its only group, while the empty Family group is listed
        // but holds nothing.
        V2TIMManager.getConversationManager().createConversationGroup("Work", listOf("c2c_bob"), ignore)
        V2TIMManager.getConversationManager().createConversationGroup("Family", emptyList(), ignore)
        assertEquals(listOf("Work", "Family"), store.state.groupList.value)
        ChatServer.sendMessage("bob", "alice", null, V2TIMManager.getMessageManager().createTextMessage("hi"))
        assertEquals(listOf("Work"), ConversationListStore.create().state.conversationList.value.single().conversationGroupList)
    }
}
