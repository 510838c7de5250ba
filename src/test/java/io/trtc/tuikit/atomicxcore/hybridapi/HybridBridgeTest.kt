/*
 * Tests HybridBridge, which receives JSON API calls and listener options. callAPI answers through
 * a response callback with a code: 0 on success, -1 for an unknown API or a failed call, and -2
 * for input that is not JSON, a null api or an unknown store. Listeners deliver JSON events keyed
 * by store, field name and createStoreParams. Each test resets both servers and logs in ann, and
 * drains the main looper before reading responses or events.
 */
package io.trtc.tuikit.atomicxcore.hybridapi

import com.google.gson.JsonParser
import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMGroupTipsElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.hybridapi.api.CameraTestViewManager
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.impl.common.toMessageInfo
import io.trtc.tuikit.atomicxcore.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HybridBridgeTest {
    private val events = mutableListOf<Pair<String, String>>()
    /**
     * Every event is kept as its key and data string, in arrival order.
     */
    private val bridge = HybridBridge(RuntimeEnvironment.getApplication()) { key, data -> events.add(key to data) }
    private val manager = V2TIMManager.getMessageManager()

    @Before
    fun setUp() {
        ChatServer.reset()
        EngineServer.reset()
        ChatServer.addUser("bob", "Bob", null)
        login("ann")
    }

    /**
     * Drains the looper before parsing. Gson turns numbers in an untyped Map into Double, so codes
     * compare as 0.0 or -1.0.
     */
    private fun call(json: String): Map<*, *> {
        var response = ""
        bridge.callAPI(json) { response = it }
        idle()
        return sharedGson.fromJson(response, Map::class.java)
    }

    /**
     * createStoreParams is itself encoded as a JSON string, so a message's JSON ends up escaped
     * inside the options.
     */
    private fun listener(store: String, name: String, params: String) =
        """{"store":"$store","name":"$name","listenerID":"l1","params":{"createStoreParams":${sharedGson.toJson(params)}}}"""

    /**
     * Takes the newest event for the key; earlier events for the same key are ignored.
     */
    private fun last(key: String) = JsonParser.parseString(events.last { it.first == key }.second).asJsonObject

    @Test
    fun deviceApisAnswerThroughTheResponse() {
        assertEquals(0.0, call("""{"api":"openLocalMicrophone"}""")["code"])
        // mirrorType 2 arrives as MirrorType.DISABLE.
        call("""{"api":"switchMirror","params":{"mirrorType":2}}""")
        assertEquals(MirrorType.DISABLE, DeviceStore.shared().deviceState.localMirrorType.value)
        // With no cameraView, or with an ID never registered, the call returns -1. Once a view is
        // registered under cam1, it returns 0.
        assertEquals(-1.0, call("""{"api":"startCameraTest","params":{}}""")["code"])
        assertEquals(-1.0, call("""{"api":"startCameraTest","params":{"cameraView":"nope"}}""")["code"])
        CameraTestViewManager.register("cam1", CameraView(RuntimeEnvironment.getApplication()))
        assertEquals(0.0, call("""{"api":"startCameraTest","params":{"cameraView":"cam1"}}""")["code"])
        DeviceStore.shared().reset()
        assertEquals(-1.0, call("""{"api":"noSuchApi"}""")["code"])
        assertEquals(-2.0, call("not json")["code"])
        assertEquals(-2.0, call("""{"api":null}""")["code"])
    }

    @Test
    fun storeApisDriveTheStateThatListenersReceive() {
        (1..3).forEach { ChatServer.sendMessage("bob", "ann", null, manager.createTextMessage("m$it")) }
        bridge.addListener(listener("MessageListStore", "messageList", "c2c_bob"))
        idle()
        // The key joins store, field name and createStoreParams with underscores, so an empty
        // createStoreParams leaves a trailing underscore, as in SearchStore_userList_.
        val key = "MessageListStore_messageList_c2c_bob"
        // Adding the listener sends the current state at once, which is empty before loading.
        assertEquals(0, last(key).getAsJsonArray("messageList").size())
        // pageCount 2 over the messages m1 to m3 loads the newest two, listed oldest first: m2,
        // m3.
        val response = call("""{"api":"loadMessages","store":"MessageListStore","createStoreParams":"c2c_bob","params":{"option":{"pageCount":2}}}""")
        assertEquals(0.0, response["code"])
        val list = last(key).getAsJsonArray("messageList")
        assertEquals(listOf("m2", "m3"), list.map { it.asJsonObject.getAsJsonObject("messagePayload").get("text").asString })

        bridge.addListener(listener("SearchStore", "userList", ""))
        // The keyword "bo" matches bob.
        call("""{"api":"search","store":"SearchStore","params":{"keyword":"bo","searchTypes":[0]}}""")
        assertEquals("bob", last("SearchStore_userList_").getAsJsonArray("userList")[0].asJsonObject.get("userID").asString)
        // An unknown store gives -2, while an unknown API gives -1.
        assertEquals(-2.0, call("""{"api":"loadMessages","store":"NoStore"}""")["code"])
    }

    @Test
    fun aMessagesReadMembersLoadUnderItsJsonKey() {
        ChatServer.createGroup("g1", listOf("ann", "bob"))
        // A read receipt is requested so the group message has unread members to load.
        val sent = manager.createTextMessage("hi").apply { isNeedReadReceipt = true }
        manager.sendMessage(sent, null, "g1", null, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage) = Unit
            override fun onError(code: Int, desc: String?) = Unit
        })
        val messageJson = sharedGson.toJson(sent.toMessageInfo())
        bridge.addListener(listener("MessageActionStore", "unreadMemberList", messageJson))
        // The same message JSON forms the listener key and the createStoreParams, so both reach
        // one store instance.
        call("""{"api":"loadUnreadMembers","store":"MessageActionStore","createStoreParams":${sharedGson.toJson(messageJson)},"params":{"count":10}}""")
        val members = last("MessageActionStore_unreadMemberList_$messageJson").getAsJsonArray("unreadMemberList")
        assertEquals("bob", members[0].asJsonObject.get("userID").asString)
    }

    @Test
    fun aListenerKeyRoundTripStartsAndStopsEvents() {
        ChatServer.addFriends("ann", "bob")
        // A null params gives an empty createStoreParams, hence the key ContactStore_friendList_.
        val options = """{"store":"ContactStore","name":"friendList","listenerID":"l1","params":null}"""
        bridge.addListener(options)
        idle()
        assertTrue(events.any { it.first == "ContactStore_friendList_" })
        bridge.removeListener(options)
        events.clear()
        // bob's nickname changes while no listener is attached; the test then expects no events.
        ChatServer.addUser("bob", "Robert", null)
        idle()
        assertEquals(emptyList<Pair<String, String>>(), events)
        // Adding the same options again resends the current state, now with the new nickname.
        bridge.addListener(options)
        idle()
        assertEquals("Robert", last("ContactStore_friendList_").getAsJsonArray("friendList")[0].asJsonObject.get("nickname").asString)
    }

    @Test
    fun aTipsMessageKeepsItsKindThroughJson() {
        ChatServer.createGroup("g1", listOf("ann", "bob"))
        // SET_ADMIN and CANCEL_ADMIN tips must both read back from JSON as equal MessageInfo
        // values, so the JSON must keep each one's kind.
        val tips = listOf(V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_SET_ADMIN, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_CANCEL_ADMIN).map {
            val elem = V2TIMGroupTipsElem(it, ChatServer.memberInfo("g1", "bob")).apply { memberList.add(ChatServer.memberInfo("g1", "ann")) }
            ChatServer.postGroupTips("g1", elem).toMessageInfo()
        }
        val json = tips.map { sharedGson.toJson(it) }
        assertEquals(tips, json.map { sharedGson.fromJson(it, MessageInfo::class.java) })
        // A tips message given as JSON createStoreParams can still be deleted.
        assertEquals(0.0, call("""{"api":"delete","store":"MessageActionStore","createStoreParams":${sharedGson.toJson(json[0])}}""")["code"])
    }
}
