/*
 * Checks the live-room stores LikeStore, LiveAudienceStore, BarrageStore and MusicStore, with
 * EngineServer holding room state and ChatServer carrying group messages. setUp clears both
 * servers and StoreManager's map, logs in as host and enters host into live1. Stores come from
 * factories that StoreManager keys by live ID. Each test drives events from the server side and
 * reads the store's state flows or listeners.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.imsdk.v2.ChatServer
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.Completion
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.barrage.CustomMessageEvent
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.impl.common.StoreManager
import io.trtc.tuikit.atomicxcore.login
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveStoresTest {
    @Before
    fun setUp() {
        EngineServer.reset()
        ChatServer.reset()
        StoreManager.shared.stores.clear()
        login("host")
        EngineServer.enterRoom("live1", "host", "Host")
    }

    @Test
    fun factoriesKeepOneStorePerLiveAndTypeAndShareGlobalOnes() {
        // Repeating a live ID and type returns one instance, while a different ID or type gives
        // another. The map's keys are exactly live1 and live2, so DeviceStore.shared() registers
        // no key.
        assertSame(LikeStore.create("live1"), LikeStore.create("live1"))
        assertNotSame(LikeStore.create("live1"), LikeStore.create("live2"))
        assertSame(LiveAudienceStore.create("live1"), LiveAudienceStore.create("live1"))
        assertNotSame(LiveAudienceStore.create("live1"), LikeStore.create("live1"))
        assertSame(BarrageStore.create("live1"), BarrageStore.create("live1"))
        assertNotSame(MusicStore.create("live1"), MusicStore.create("live2"))
        assertSame(DeviceStore.shared(), DeviceStore.shared())
        assertEquals(setOf("live1", "live2"), StoreManager.shared.stores.keys)
    }

    @Test
    fun likesAreSentAndReceived() {
        val store = LikeStore.create("live1")
        val heard = mutableListOf<Pair<Int, String>>()
        store.addLikeListener(object : LikeListener() {
            override fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Int, sender: LiveUserInfo) {
                heard.add(totalLikesReceived to sender.userName)
            }
        })
        // The host's 3 likes plus the fan's 2 give a total of 5. The listener hears only the fan's
        // send, with the running total 5.
        assertEquals("ok", Completion().also { store.sendLike(3, it) }.result)
        EngineServer.enterRoom("live1", "fan", "Fan")
        EngineServer.sendLikes("live1", "fan", 2)
        assertEquals(5, store.likeState.totalLikeCount.value)
        assertEquals(listOf(5 to "Fan"), heard)
        // The host never entered the room named other, so sending a like there fails with
        // USER_NOT_EXIST as text.
        assertEquals(TUICommonDefine.Error.USER_NOT_EXIST.value.toString(), Completion().also { LikeStore.create("other").sendLike(1, it) }.result)
    }

    @Test
    fun audienceIsListedManagedAndFollowed() {
        val store = LiveAudienceStore.create("live1")
        val heard = mutableListOf<String>()
        store.addLiveAudienceListener(object : LiveAudienceListener() {
            override fun onAudienceJoined(audience: LiveUserInfo) { heard.add("+${audience.userID}") }
            override fun onAudienceLeft(audience: LiveUserInfo) { heard.add("-${audience.userID}") }
        })
        // Joins made after the listener is added are heard. The fetched list gives the audience in
        // join order, ann then ben.
        EngineServer.enterRoom("live1", "ann", "Ann")
        EngineServer.enterRoom("live1", "ben", "Ben")
        assertEquals("ok", Completion().also { store.fetchAudienceList(it) }.result)
        val state = store.liveAudienceState
        assertEquals(listOf("ann", "ben"), state.audienceList.value.map { it.userID })
        assertEquals("ok", Completion().also { store.setAdministrator("ann", it) }.result)
        // A null completion is accepted when the outcome is not needed.
        store.disableSendMessage("ben", true, null)
        assertEquals(listOf("ann"), state.adminList.value.map { it.userID })
        // The ban is recorded both in the room's messageDisabled set and in messageBannedUserList.
        assertEquals(setOf("ben"), EngineServer.room("live1").messageDisabled)
        assertEquals(listOf("ben"), state.messageBannedUserList.value.map { it.userID })
        store.revokeAdministrator("ann", null)
        assertEquals(emptyList<LiveUserInfo>(), state.adminList.value)
        // Kicking ben leaves an audience count of 1, and the listener records his departure.
        assertEquals("ok", Completion().also { store.kickUserOutOfRoom("ben", it) }.result)
        assertEquals(1, state.audienceCount.value)
        assertEquals(listOf("+ann", "+ben", "-ben"), heard)

        // The store is unchanged, but the acting user is now ann, who is no longer an admin, so
        // kicking the host fails with PERMISSION_DENIED.
        login("ann")
        assertEquals(TUICommonDefine.Error.PERMISSION_DENIED.value.toString(), Completion().also { store.kickUserOutOfRoom("host", it) }.result)
    }

    @Test
    fun theAudienceListHoldsEveryPageOfViewers() {
        (1..130).forEach { EngineServer.enterRoom("live1", "fan$it", "Fan $it") }
        val store = LiveAudienceStore.create("live1")
        assertEquals("ok", Completion().also { store.fetchAudienceList(it) }.result)
        assertEquals((1..130).map { "fan$it" }, store.liveAudienceState.audienceList.value.map { it.userID })
    }

    @Test
    fun barrageListsTextAndPassesOnCustomMessages() {
        // Barrage messages travel through a ChatServer group whose ID matches the live ID.
        ChatServer.createGroup("live1", listOf("host", "fan"))
        val store = BarrageStore.create("live1")
        val events = mutableListOf<CustomMessageEvent>()
        // idle() runs the launched collector so it is subscribed before the messages below are
        // sent.
        CoroutineScope(Dispatchers.Main).launch { store.customMessageEvent.collect { events.add(it) } }
        idle()
        val manager = V2TIMManager.getMessageManager()
        ChatServer.sendMessage("fan", null, "live1", manager.createTextMessage("great show"))
        ChatServer.sendMessage("fan", null, "live1", manager.createCustomMessage("{\"gift\":1}".toByteArray(), "gift", ""))
        idle()
        // The text message joins messageList. The custom message is left out of it and emitted as
        // CustomMessageReceived, carrying its businessID, data and sender.
        assertEquals(listOf("great show"), store.barrageState.messageList.value.map { it.textContent })
        val custom = (events.single() as CustomMessageEvent.CustomMessageReceived).barrage
        assertEquals(listOf("gift", "{\"gift\":1}", "fan"), listOf(custom.businessID, custom.data, custom.sender.userID))
        // appendLocalTip adds an entry without sending anything, bringing the list to 2.
        store.appendLocalTip(Barrage("live1", textContent = "fan sent a gift"))
        assertEquals(2, store.barrageState.messageList.value.size)
    }
}
