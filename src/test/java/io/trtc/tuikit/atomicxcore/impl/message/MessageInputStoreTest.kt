/*
 * Tests that MessageInputStore sends into a c2c conversation, and checks each result through a
 * MessageListStore on the same conversation and through the message manager's findMessages. Every
 * test resets ChatServer, registers bob and logs in as alice, so the stores start with no earlier
 * users or messages. Sends finish asynchronously. Each Completion records its callback, and idle()
 * must run before any result or list state is read. A result is "ok" on success; otherwise it is
 * the error code as a string.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.Completion
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.SendMessageOption
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessageInputStoreTest {
    @Before
    fun setUp() {
        // Reset runs first so data from an earlier test cannot leak in. Bob must exist before any
        // send, since the second test shows that sending to an unknown user fails with
        // ERR_USER_NOT_FOUND.
        ChatServer.reset()
        ChatServer.addUser("bob", "Bob", null)
        login("alice")
    }

    @Test
    fun sendsWithTheOptionAndTheMessageJoinsTheList() {
        // This list is never loaded, yet the sent message still reaches its state.
        val list = MessageListStore.create("c2c_bob")
        val done = Completion()
        val option = SendMessageOption(priority = 1, pushTitle = "Alice", pushDescription = "says hi")
        MessageInputStore.create("c2c_bob").sendMessage(TextMessagePayload("hi"), option, done)
        idle()
        assertEquals("ok", done.result)
        // single() also proves that the send added exactly one entry.
        val shown = list.getState().messageList.value.single()
        assertEquals("hi", (shown.messagePayload as TextMessagePayload).text)
        assertEquals(true, shown.isSelf)

        var received: V2TIMMessage? = null
        // The assertions right after this call run with no idle(), so they rely on the callback
        // having already set received. Priority and push description are checked on the stored
        // message, not on the payload.
        V2TIMManager.getMessageManager().findMessages(listOf(shown.msgID), object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>) { received = t.single() }
            override fun onError(code: Int, desc: String?) = Unit
        })
        assertEquals(1, received!!.priority)
        assertEquals("says hi", received!!.offlinePushInfo.desc)
    }

    @Test
    fun uploadsMediaAndReportsFailures() {
        // Three bytes are enough, because the test only checks that the upload succeeds and that
        // the paths and URLs are filled in.
        val image = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val list = MessageListStore.create("c2c_bob")
        val sent = Completion()
        // All three sends are issued before one idle() settles them, and each Completion records
        // only its own outcome.
        MessageInputStore.create("c2c_bob").sendMessage(ImageMessagePayload(originalImagePath = image.path), null, sent)
        val missingFile = Completion()
        MessageInputStore.create("c2c_bob").sendMessage(ImageMessagePayload(originalImagePath = "/no/such.png"), null, missingFile)
        val unknownUser = Completion()
        MessageInputStore.create("c2c_nobody").sendMessage(TextMessagePayload("hi"), null, unknownUser)
        idle()
        assertEquals("ok", sent.result)
        val payload = list.getState().messageList.value.single().messagePayload as ImageMessagePayload
        assertEquals(image.path, payload.originalImagePath)
        // After the upload, the thumbnail URL equals the original image URL.
        assertEquals(payload.originalImageUrl, payload.thumbImageUrl)
        assertEquals(ChatServer.ERR_FILE_NOT_FOUND.toString(), missingFile.result)
        assertEquals(ChatServer.ERR_USER_NOT_FOUND.toString(), unknownUser.result)

        // Resetting the server logs alice out, so the next send fails with ERR_NOT_LOGGED_IN.
        ChatServer.reset()
        val loggedOut = Completion()
        MessageInputStore.create("c2c_bob").sendMessage(TextMessagePayload("hi"), null, loggedOut)
        idle()
        assertEquals(ChatServer.ERR_NOT_LOGGED_IN.toString(), loggedOut.result)
        // The failed send adds no entry, so the list still holds only the image message at index
        // 0.
        assertNull(list.getState().messageList.value.getOrNull(1))
    }
}
