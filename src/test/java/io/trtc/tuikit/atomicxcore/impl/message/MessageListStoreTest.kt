/*
 * Tests MessageListStore loading, paging, type filtering, live receiving, deleting, forwarding and
 * read receipts. It also covers the package-level helpers isMessageInConversation and
 * filterOutMessages. Messages go straight onto ChatServer, and a store for "c2c_bob" or "group_g1"
 * then loads them. load() wraps loadMessages in a Completion and runs idle(), so the string it
 * returns is final. texts() assumes that every listed message carries a TextMessagePayload.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.Completion
import io.trtc.tuikit.atomicxcore.api.message.CustomMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.ForwardMessageOption
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.login
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageListStoreTest {
    /**
     * The manager's builders create the messages handed to ChatServer, and the manager also does
     * the pinning.
     */
    private val manager = V2TIMManager.getMessageManager()

    @Before
    fun setUp() {
        ChatServer.reset()
        ChatServer.addUser("alice", "Alice", null)
        ChatServer.addUser("bob", "Bob", null)
        login("alice")
    }

    /**
     * Sends a c2c message from bob to alice. The third argument is the group ID, which is null
     * here; group sends below pass a null receiver and a group ID instead.
     */
    private fun fromBob(text: String) = ChatServer.sendMessage("bob", "alice", null, manager.createTextMessage(text))

    private fun texts(store: MessageListStore) =
        store.getState().messageList.value.map { (it.messagePayload as TextMessagePayload).text }

    private fun load(store: MessageListStore, option: MessageLoadOption?): String? {
        val done = Completion()
        store.loadMessages(option, done)
        idle()
        return done.result
    }

    @Test
    fun loadsHistoryPagesAndMergesOlderAndNewer() {
        (1..5).forEach { fromBob("m$it") }
        val store = MessageListStore.create("c2c_bob")
        // With no cursor, pageCount 2 returns the newest two of five, oldest first: m4 and m5.
        // Older history remains.
        assertEquals("ok", load(store, MessageLoadOption(pageCount = 2)))
        assertEquals(listOf("m4", "m5"), texts(store))
        assertTrue(store.getState().hasOlderMessages.value)
        assertTrue(store.getState().messageList.value.all { it.isRead && it.sender.nickname == "Bob" })

        // Each older page takes up to 2 more messages. The first call adds m2 and m3, the second
        // adds only m1, and that exhausts history and clears hasOlderMessages.
        store.loadOlderMessages(); idle()
        store.loadOlderMessages(); idle()
        assertEquals(listOf("m1", "m2", "m3", "m4", "m5"), texts(store))
        assertFalse(store.getState().hasOlderMessages.value)

        // Index 1 is m2. A NEWER load from m2 with pageCount 2 replaces the whole list with m3 and
        // m4; the cursor itself is left out.
        val cursor = store.getState().messageList.value[1]
        load(store, MessageLoadOption(cursor = cursor, direction = MessageLoadDirection.NEWER, pageCount = 2))
        assertEquals(listOf("m3", "m4"), texts(store))
        assertTrue(store.getState().hasNewerMessages.value)
        // The next newer page yields only m5, so hasNewerMessages turns false.
        store.loadNewerMessages(); idle()
        assertEquals(listOf("m3", "m4", "m5"), texts(store))
        assertFalse(store.getState().hasNewerMessages.value)
    }

    @Test
    fun loadsBothSidesOfACursorOrFailsWith6005() {
        (1..5).forEach { fromBob("m$it") }
        val store = MessageListStore.create("c2c_bob")
        load(store, null)
        // The default load holds all five, so index 2 is m3. BOTH with pageCount 1 returns one
        // message on each side plus the cursor itself: m2, m3, m4.
        val cursor = store.getState().messageList.value[2]
        load(store, MessageLoadOption(cursor = cursor, direction = MessageLoadDirection.BOTH, pageCount = 1))
        assertEquals(listOf("m2", "m3", "m4"), texts(store))
        assertTrue(store.getState().hasOlderMessages.value && store.getState().hasNewerMessages.value)

        // pageCount 5 reaches past both ends, so neither direction has more.
        load(store, MessageLoadOption(cursor = cursor, direction = MessageLoadDirection.BOTH, pageCount = 5))
        assertFalse(store.getState().hasOlderMessages.value || store.getState().hasNewerMessages.value)

        // After the reset the user is logged out and the cursor message is gone, and the load is
        // expected to fail with code 6005.
        ChatServer.reset()
        assertEquals("6005", load(store, MessageLoadOption(cursor = cursor, direction = MessageLoadDirection.BOTH)))
    }

    @Test
    fun filtersByTypeAndLoadsPinnedMessages() {
        // Group conversations are addressed as "group_" plus the group ID.
        ChatServer.createGroup("g1", listOf("alice", "bob"))
        val pinned = ChatServer.sendMessage("bob", null, "g1", manager.createTextMessage("hello"))
        ChatServer.sendMessage("bob", null, "g1", manager.createCustomMessage("{}".toByteArray(), "card", ""))
        val store = MessageListStore.create("group_g1")
        // The CUSTOM filter keeps only the custom message. Its description "card" comes from the
        // second argument of createCustomMessage.
        load(store, MessageLoadOption(messageTypeList = listOf(MessageType.CUSTOM)))
        assertEquals(listOf(MessageType.CUSTOM), store.getState().messageList.value.map { it.messageType })
        assertEquals("card", (store.getState().messageList.value[0].messagePayload as CustomMessagePayload).description)

        // The pin callback is ignored, and the PINNED load afterwards is the check. Pinned results
        // land in pinnedMessageList, not messageList.
        manager.pinGroupMessage("g1", pinned, true, object : V2TIMCallback {
            override fun onSuccess() = Unit
            override fun onError(code: Int, desc: String?) = Unit
        })
        assertEquals("ok", load(store, MessageLoadOption(messageListType = MessageListType.PINNED)))
        assertEquals(listOf(pinned.msgID), store.getState().pinnedMessageList.value.map { it.msgID })
    }

    @Test
    fun receivesNewMessagesOfItsConversationOnly() {
        ChatServer.addUser("carol", "Carol", null)
        val store = MessageListStore.create("c2c_bob")
        load(store, null)
        val events = mutableListOf<MessageEvent>()
        // The collector starts on Main, and the idle() after it lets it subscribe before any
        // message arrives, so the event is not missed.
        CoroutineScope(Dispatchers.Main).launch { store.getMessageEventFlow().collect { events.add(it) } }
        idle()
        // Carol's message belongs to another conversation. single() and texts() show it reaches
        // neither the list nor the event flow.
        ChatServer.sendMessage("carol", "alice", null, manager.createTextMessage("other"))
        val msg = fromBob("hi")
        idle()
        assertEquals(listOf("hi"), texts(store))
        assertEquals(msg.msgID, (events.single() as MessageEvent.OnReceiveNewMessage).message.msgID)
        // A c2c message matches "c2c_" plus the peer ID and does not match the "group_" form of
        // the same ID.
        assertTrue(isMessageInConversation(msg, "c2c_bob"))
        assertFalse(isMessageInConversation(msg, "group_bob"))
    }

    @Test
    fun deletesForwardsAndSendsReceipts() {
        ChatServer.addUser("carol", "Carol", null)
        // Only this message asks for a read receipt; the check from bob's side below reads its
        // isPeerRead.
        val receiptMsg = manager.createTextMessage("read me").apply { isNeedReadReceipt = true }
        ChatServer.sendMessage("bob", "alice", null, receiptMsg)
        fromBob("bye")
        val store = MessageListStore.create("c2c_bob")
        load(store, null)
        // The default load lists messages oldest first, so first is "read me" and second is "bye".
        val (first, second) = store.getState().messageList.value

        val forwarded = Completion()
        // Forward, receipt and delete are all issued before one idle(). Deleting second in the
        // same batch does not stop its forward, and all three report "ok".
        store.forwardMessages(listOf(second), ForwardMessageOption(isMerged = true, title = "chat"), "c2c_carol", forwarded)
        val receipts = Completion()
        store.sendMessageReadReceipts(listOf(first), receipts)
        val deleted = Completion()
        store.deleteMessages(listOf(second), deleted)
        idle()
        assertEquals(listOf("ok", "ok", "ok"), listOf(forwarded.result, receipts.result, deleted.result))
        assertEquals(listOf("read me"), texts(store))
        val carol = MessageListStore.create("c2c_carol")
        load(carol, null)
        // A merged forward delivers a single MERGED message to carol rather than a copy of the
        // text.
        assertEquals(MessageType.MERGED, carol.getState().messageList.value.single().messageType)

        // Logging in as bob shows the receipt from the sender's side: the first message in
        // c2c_alice is "read me", marked as read by the peer.
        login("bob")
        val bobView = MessageListStore.create("c2c_alice")
        load(bobView, null)
        assertTrue(bobView.getState().messageList.value.first().receipt.isPeerRead)
    }

    @Test
    fun filteringOutMarksQuotesOfRemovedMessagesDeleted() {
        // filterOutMessages drops messages whose IDs are in the set. Any survivor that quotes a
        // removed ID gets its quote status set to DELETED, while quotes of other IDs keep INIT.
        val quoting = MessageInfo(msgID = "b", quoteInfo = MessageQuoteInfo(msgID = "a"))
        val kept = MessageInfo(msgID = "c", quoteInfo = MessageQuoteInfo(msgID = "x"))
        val result = filterOutMessages(listOf(MessageInfo(msgID = "a"), quoting, kept), setOf("a"))
        assertEquals(listOf("b", "c"), result.map { it.msgID })
        assertEquals(MessageStatus.DELETED, result[0].quoteInfo!!.status)
        assertEquals(MessageStatus.INIT, result[1].quoteInfo!!.status)
    }
}
