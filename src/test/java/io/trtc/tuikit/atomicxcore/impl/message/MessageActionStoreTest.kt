/*
 * Covers MessageActionStore, the per-message store for media download, merged messages, read
 * receipts, reactions, pinning, revoking, deleting, voice-to-text, translation and extensions.
 * setUp seeds four users in group g1 and logs in as alice. loadList builds a MessageListStore for
 * a conversation and idles until it has loaded, and messages taken from it are passed to
 * MessageActionStore.create. Several results are read back from the list store's state rather than
 * from the action store. The run helper returns each Completion's outcome after idle().
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.Completion
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.ForwardMessageOption
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.MergedMessageListCompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.login
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessageActionStoreTest {
    private val manager = V2TIMManager.getMessageManager()

    @Before
    fun setUp() {
        ChatServer.reset()
        listOf("alice", "bob", "carol", "dave").forEach { ChatServer.addUser(it, it.uppercase(), null) }
        ChatServer.createGroup("g1", listOf("alice", "bob", "carol", "dave"))
        login("alice")
    }

    /**
     * Writes a temp file of the given size, so downloaded file lengths can be checked against the
     * source: 10 bytes for the image, 8 for the video, 2 for its snapshot, 5 for the sound and 7
     * for the file.
     */
    private fun file(bytes: Int) = File.createTempFile("media", ".bin").apply { writeBytes(ByteArray(bytes) { it.toByte() }) }.path

    private fun loadList(conversationID: String, option: MessageLoadOption? = null) =
        MessageListStore.create(conversationID).apply { loadMessages(option, null); idle() }

    private fun run(action: (Completion) -> Unit): String? = Completion().also { action(it); idle() }.result

    @Test
    fun downloadsEachMediaKindToALocalPath() {
        listOf(
            manager.createImageMessage(file(10)),
            manager.createVideoMessage(file(8), "mp4", 3, file(2)),
            manager.createSoundMessage(file(5), 2),
            manager.createFileMessage(file(7), "notes.txt"),
        ).forEach { ChatServer.sendMessage("bob", "alice", null, it) }
        val list = loadList("c2c_bob")
        // The destructuring assumes the list keeps the order in which the four messages were sent.
        val (image, video, audio, doc) = list.getState().messageList.value

        val imageStore = MessageActionStore.create(image) as MessageActionStoreImpl
        // The THUMB download writes a 10-byte file, the same size as the source, and leaves
        // progress at 100.
        assertEquals("ok", run { imageStore.downloadMedia(MediaQuality.THUMB, it) })
        assertEquals(100, imageStore.progress.value)
        val thumb = (list.getState().messageList.value[0].messagePayload as ImageMessagePayload).thumbImagePath!!
        assertEquals(10L, File(thumb).length())

        val videoStore = MessageActionStore.create(video)
        // The video needs two downloads: null quality fetches the video itself and THUMB fetches
        // the snapshot.
        assertEquals("ok", run { videoStore.downloadMedia(null, it) })
        assertEquals("ok", run { videoStore.downloadMedia(MediaQuality.THUMB, it) })
        val videoPayload = list.getState().messageList.value[1].messagePayload as VideoMessagePayload
        assertEquals(8L, File(videoPayload.localVideoPath!!).length())
        assertEquals(2L, File(videoPayload.localSnapshotPath!!).length())

        assertEquals("ok", run { MessageActionStore.create(audio).downloadMedia(null, it) })
        assertEquals(5L, File((list.getState().messageList.value[2].messagePayload as AudioMessagePayload).resourceUrl).length())
        assertEquals("ok", run { MessageActionStore.create(doc).downloadMedia(null, it) })
        assertTrue((list.getState().messageList.value[3].messagePayload as FileMessagePayload).localFilePath!!.endsWith("notes.txt"))

        // After the server's files expire, a LARGE download fails with ERR_FILE_NOT_FOUND and
        // progress is reset from the 40 set by hand to 0.
        ChatServer.expireFiles()
        imageStore.setProgress(40)
        assertEquals(ChatServer.ERR_FILE_NOT_FOUND.toString(), run { imageStore.downloadMedia(MediaQuality.LARGE, it) })
        assertEquals(0, imageStore.progress.value)
    }

    @Test
    fun downloadsAMergedMessagesList() {
        listOf("one", "two").forEach { ChatServer.sendMessage("bob", "alice", null, manager.createTextMessage(it)) }
        val source = loadList("c2c_bob")
        // Forwarding both messages as merged puts one merged message into carol's conversation.
        source.forwardMessages(source.getState().messageList.value, ForwardMessageOption(isMerged = true), "c2c_carol")
        idle()
        val merged = loadList("c2c_carol").getState().messageList.value.single()
        var texts: List<String>? = null
        MessageActionStore.create(merged).downloadMergedMessageList(object : MergedMessageListCompletionHandler {
            override fun onSuccess(messageList: List<MessageInfo>) {
                // The inner messages arrive marked read, in their original order.
                assertTrue(messageList.all { it.isRead })
                texts = messageList.map { (it.messagePayload as TextMessagePayload).text }
            }
            override fun onFailure(code: Int, desc: String) = throw AssertionError(desc)
        })
        idle()
        assertEquals(listOf("one", "two"), texts)
    }

    @Test
    fun pagesReadAndUnreadMembersOfAGroupMessage() {
        // Alice sends the message with a read receipt requested, so the server tracks which
        // members have read it.
        val sent = manager.createTextMessage("agenda").apply { isNeedReadReceipt = true }
        manager.sendMessage(sent, null, "g1", null, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage) = Unit
            override fun onError(code: Int, desc: String?) = Unit
        })
        // Carol sends read receipts for the message, then the test switches back to alice to
        // inspect it.
        login("carol")
        loadList("group_g1").apply { sendMessageReadReceipts(getState().messageList.value, null) }
        idle()
        login("alice")
        val store = MessageActionStore.create(loadList("group_g1").getState().messageList.value.single())
        // With a page size of 1, the read list holds only carol with no more pages, while the
        // unread list starts with bob and has more.
        run { store.loadReadMembers(1, it) }
        assertEquals(listOf("carol"), store.state.readMemberList.value.map { it.userID })
        assertFalse(store.state.hasMoreReadMembers.value)
        run { store.loadUnreadMembers(1, it) }
        assertEquals(listOf("bob"), store.state.unreadMemberList.value.map { it.userID })
        assertTrue(store.state.hasMoreUnreadMembers.value)
        // Passing false continues the unread list, adding dave, and leaves the read list
        // untouched.
        assertEquals("ok", run { store.loadMoreMembers(false, it) })
        assertEquals(listOf("bob", "dave"), store.state.unreadMemberList.value.map { it.userID })
        assertFalse(store.state.hasMoreUnreadMembers.value)
        assertEquals(listOf("carol"), store.state.readMemberList.value.map { it.userID })

        val session = store as MessageActionStoreImpl
        // Callbacks are built by hand with a null result. ReadMembersCallback leaves the read list
        // unchanged, and ReactionUsersPageCallback completes with "6017".
        ReadMembersCallback(Completion(), session).onSuccess(null)
        assertEquals(listOf("carol"), store.state.readMemberList.value.map { it.userID })
        assertEquals("6017", Completion().also { ReactionUsersPageCallback(session, it).onSuccess(null) }.result)
    }

    @Test
    fun addsRemovesAndPagesReactionUsers() {
        ChatServer.sendMessage("bob", null, "g1", manager.createTextMessage("lunch?"))
        val message = loadList("group_g1").getState().messageList.value.single()
        // Alice and bob both react. A first page of size 1 shows ALICE, and loading more adds bob.
        run { MessageActionStore.create(message).addReaction("👍", it) }
        login("bob")
        run { MessageActionStore.create(message).addReaction("👍", it) }
        login("alice")
        val store = MessageActionStore.create(message)
        run { store.loadReactionUsers("👍", 1, it) }
        assertEquals(listOf("ALICE"), store.state.reactionUserList.value.map { it.nickname })
        assertTrue(store.state.hasMoreReactionUsers.value)
        run { store.loadMoreReactionUsers(it) }
        assertEquals(listOf("alice", "bob"), store.state.reactionUserList.value.map { it.userID })
        assertFalse(store.state.hasMoreReactionUsers.value)
        // After alice removes her reaction, a fresh load with page size 5 lists only bob.
        run { store.removeReaction("👍", it) }
        run { store.loadReactionUsers("👍", 5, it) }
        assertEquals(listOf("bob"), store.state.reactionUserList.value.map { it.userID })
    }

    @Test
    fun pinsRevokesAndDeletes() {
        manager.sendMessage(manager.createTextMessage("mine"), null, "g1", null, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage) = Unit
            override fun onError(code: Int, desc: String?) = Unit
        })
        ChatServer.sendMessage("bob", null, "g1", manager.createTextMessage("theirs"))
        val (mine, theirs) = loadList("group_g1").getState().messageList.value
        assertEquals("ok", run { MessageActionStore.create(theirs).pin(true, it) })
        // Loading with the PINNED list type fills pinnedMessageList, which holds only the pinned
        // message.
        val pinned = loadList("group_g1", MessageLoadOption(messageListType = MessageListType.PINNED))
        assertEquals(listOf(theirs.msgID), pinned.getState().pinnedMessageList.value.map { it.msgID })
        run { MessageActionStore.create(theirs).pin(false, it) }
        assertTrue(loadList("group_g1", MessageLoadOption(messageListType = MessageListType.PINNED)).getState().pinnedMessageList.value.isEmpty())

        // Alice cannot revoke bob's message and gets ERR_INVALID_PARAMETERS. Her own revoke works,
        // and deleting bob's message removes it.
        assertEquals(ChatServer.ERR_INVALID_PARAMETERS.toString(), run { MessageActionStore.create(theirs).revoke(it) })
        assertEquals("ok", run { MessageActionStore.create(mine).revoke(it) })
        assertEquals("ok", run { MessageActionStore.create(theirs).delete(it) })
        val after = loadList("group_g1").getState().messageList.value
        // The revoked message stays in the list with status REVOKED. A second delete of the
        // removed message fails with "6012".
        assertEquals(listOf(mine.msgID), after.map { it.msgID })
        assertEquals(MessageStatus.REVOKED, after.single().status)
        assertEquals("6012", run { MessageActionStore.create(theirs).delete(it) })
    }

    /**
     * Returns the message's localCustomData parsed as JSON, or an empty object when it is null.
     * The value is read right after findMessages returns, so the callback must already have run.
     */
    private fun localData(message: MessageInfo): JSONObject {
        var data = ""
        manager.findMessages(listOf(message.msgID), object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>) { data = t.single().localCustomData ?: "{}" }
            override fun onError(code: Int, desc: String?) = Unit
        })
        return JSONObject(data)
    }

    @Test
    fun keepsVoiceTextTranslationsAndExtensions() {
        ChatServer.sendMessage("bob", "alice", null, manager.createSoundMessage(file(4), 3))
        val voice = loadList("c2c_bob").getState().messageList.value.single()
        val store = MessageActionStore.create(voice)
        // The transcription is stored in localCustomData under voice_to_text. The translation is
        // stored under translation, keyed by source text, here hello to "[de] hello".
        assertEquals("ok", run { store.convertVoiceToText("en", it) })
        assertEquals("ok", run { store.translateText(listOf("hello"), "en", "de", it) })
        val data = localData(voice)
        assertTrue(data.getString("voice_to_text").isNotEmpty())
        assertEquals("[de] hello", data.getJSONObject("translation").getString("hello"))

        // Setting vote and seat, then deleting seat, leaves only vote=yes in the message's
        // extensions.
        run { store.setExtensions(listOf(MessageExtension("vote", "yes"), MessageExtension("seat", "3")), it) }
        run { store.deleteExtensions(listOf("seat"), it) }
        var extensions: Map<String, String>? = null
        manager.findMessages(listOf(voice.msgID), object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>) { extensions = t.single().extensions }
            override fun onError(code: Int, desc: String?) = Unit
        })
        assertEquals(mapOf("vote" to "yes"), extensions)
    }
}
