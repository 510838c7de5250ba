/*
 * Simulates a two-user chat: registers Bob and Alice with ChatServer, logs Alice in, then opens a
 * message list store and an input store on the conversation with Bob. Alice's text goes out
 * through the input store, Bob's reply goes in through ChatServer, and each new-message event that
 * the list's flow emits is printed. A fresh list store then reloads the conversation and prints
 * each message. Work queued on the main looper runs only when the test idles it, so idle follows
 * each step.
 */
package io.trtc.tuikit.atomicxcore

import android.os.Looper
import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Alice chats with Bob on the chat replacement; Bob answers through its server side. */
@RunWith(RobolectricTestRunner::class)
class ChatExample {
    private fun done(what: String) = object : CompletionHandler {
        override fun onSuccess() = println("$what: ok")
        override fun onFailure(code: Int, desc: String) = println("$what: failed $code $desc")
    }

    /**
     * Shows the nickname if there is one, else the user ID; the text is null for payloads other
     * than text.
     */
    private fun show(message: MessageInfo) =
        "${message.sender.nickname ?: message.sender.userID}: ${(message.messagePayload as? TextMessagePayload)?.text}"

    @Test
    fun run() {
        val main = shadowOf(Looper.getMainLooper())
        ChatServer.addUser("bob", "Bob", null)
        ChatServer.addUser("alice", "Alice", null)
        V2TIMManager.getInstance().login("alice", "sig", object : V2TIMCallback {
            override fun onSuccess() = println("login alice: ok")
            override fun onError(code: Int, desc: String) = println("login alice: failed $code $desc")
        })
        val list = MessageListStore.create("c2c_bob")
        CoroutineScope(Dispatchers.Main).launch {
            list.getMessageEventFlow().collect { println("event OnReceiveNewMessage: ${show((it as MessageEvent.OnReceiveNewMessage).message)}") }
        }
        list.loadMessages(null, done("load"))
        MessageInputStore.create("c2c_bob").sendMessage(TextMessagePayload("Lunch at noon?"), null, done("send"))
        // Runs what is queued on the main looper, including the collector launched on
        // Dispatchers.Main, before Bob replies.
        main.idle()

        val reply = V2TIMManager.getMessageManager().createTextMessage("Sure, see you there.")
        ChatServer.sendMessage("bob", "alice", null, reply)
        main.idle()

        MessageListStore.create("c2c_bob").apply {
            loadMessages(null, done("reload"))
            main.idle()
            // Read after idling, so the reload's queued work has run.
            getState().messageList.value.forEach { println("  ${show(it)}") }
        }
    }
}
