/*
 * Drives EngineBridge, which takes an API name and a JSON params string and answers through
 * ResultCallback with a code, a message and JSON data. It also broadcasts engine events to
 * observers as a name plus JSON. EngineServer holds the room, conference and device-request state
 * the bridge works on. Tests advance it with answerRequest, receiveRequest and endReceivedRequest
 * to trigger listener events. The observer is added in setUp and removed in tearDown, so events
 * from one test never reach another test's list.
 */
package uts.sdk.modules.atomicx.kotlin

import com.google.gson.JsonParser
import com.tencent.cloud.tuikit.engine.EngineServer
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.imsdk.v2.ChatServer
import io.trtc.tuikit.atomicxcore.idle
import io.trtc.tuikit.atomicxcore.login
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EngineBridgeTest {
    private val events = mutableListOf<Pair<String, String>>()
    private val observer = object : EngineBridge.Observer {
        override fun onEngineEvent(eventName: String?, jsonData: String?) {
            // Both arguments are asserted non-null, so a null in either throws here.
            events.add(eventName!! to jsonData!!)
        }
    }

    @Before
    fun setUp() {
        ChatServer.reset()
        EngineServer.reset()
        login("ann")
        EngineBridge.addObserver(observer)
    }

    @After
    fun tearDown() = EngineBridge.removeObserver(observer)

    /**
     * Returns PENDING when the callback has not fired even after idle(). This is how calls that
     * wait for a later answer are told apart.
     */
    private fun invoke(api: String, params: String): Triple<Int, String, String> {
        var result: Triple<Int, String, String>? = null
        EngineBridge.invoke(api, params, object : EngineBridge.ResultCallback {
            override fun onResult(code: Int, message: String?, data: String?) {
                result = Triple(code, message!!, data!!)
            }
        })
        idle()
        return result ?: Triple(PENDING, "", "")
    }

    private companion object {
        /**
         * Marks that no result arrived. The device tests compare the returned code against it.
         */
        const val PENDING = Int.MIN_VALUE
    }

    /**
     * Picks the latest event with that name under the "roomParticipantListener." prefix and parses
     * its JSON body.
     */
    private fun event(name: String) = JsonParser.parseString(events.last { it.first == "roomParticipantListener.$name" }.second).asJsonObject

    @Test
    fun conferenceRoutesInviteListAndFetch() {
        EngineServer.enterRoom("r1", "ann", "Ann")
        // The results map each invited user to a code of their own: bob 0 and ann, the caller
        // already in r1, 2.
        val (code, _, data) = invoke("callUserToRoom", """{"roomID":"r1","userIDList":["bob","ann"]}""")
        assertEquals(0, code)
        assertEquals("""{"results":{"bob":0,"ann":2}}""", data)
        val calls = JsonParser.parseString(invoke("getPendingCalls", """{"roomID":"r1"}""").third).asJsonObject
        assertEquals("bob", calls.getAsJsonArray("calls")[0].asJsonObject.getAsJsonObject("invitee").get("userID").asString)
        // A scheduled conference is added to EngineServer directly, so getScheduledRoomList
        // returns one entry.
        EngineServer.conferences.add(TUIConferenceListManager.ConferenceInfo().apply {
            roomId = "weekly"
            ownerId = "ann"
            attendees.add(TUIRoomDefine.UserInfo().apply { userId = "bob" })
        })
        val rooms = JsonParser.parseString(invoke("getScheduledRoomList", "{}").third).asJsonObject
        assertEquals("weekly", rooms.getAsJsonArray("scheduledRoomList")[0].asJsonObject.get("roomID").asString)
        // count 1 limits the page, while totalAttendeesCount reports the full attendee count, 1
        // here.
        val attendees = JsonParser.parseString(invoke("getScheduledAttendees", """{"roomID":"weekly","count":1}""").third).asJsonObject
        assertEquals(1, attendees.get("totalAttendeesCount").asInt)
        // An unknown room, missing fields and unparsable JSON each map to an engine error value
        // rather than throwing.
        assertEquals(TUICommonDefine.Error.ROOM_NOT_EXIST.value, invoke("getScheduledAttendees", """{"roomID":"none"}""").first)
        assertEquals(TUICommonDefine.Error.INVALID_PARAMETER.value, invoke("callUserToRoom", "{}").first)
        assertEquals(TUICommonDefine.Error.INVALID_PARAMETER.value, invoke("getPendingCalls", "not json").first)
    }

    @Test
    fun ownDeviceRequestsAreAnsweredOrCancelled() {
        // Device 1 is looked up as CAMERA on the next line. The request has no result until
        // EngineServer answers it.
        assertEquals(PENDING, invoke("requestToOpenDevice", """{"device":1}""").first)
        EngineServer.answerRequest(EngineBridge.deviceRequestHandler.getSentDeviceApplication(EngineBridge.DeviceKind.CAMERA)!!.requestID, true)
        idle()
        assertEquals("ann", event("onDeviceRequestApproved").getAsJsonObject("request").get("senderUserID").asString)
        // Once the request is approved, the handler drops the sent application.
        assertNull(EngineBridge.deviceRequestHandler.getSentDeviceApplication(EngineBridge.DeviceKind.CAMERA))

        // Cancelling removes the request from EngineServer.sentRequests. A second cancel finds
        // nothing and returns INVALID_PARAMETER.
        invoke("requestToOpenDevice", """{"device":0}""")
        assertEquals(0, invoke("cancelOpenDeviceRequest", """{"device":0}""").first)
        assertEquals(emptyMap<String, Any>(), EngineServer.sentRequests)
        assertEquals(TUICommonDefine.Error.INVALID_PARAMETER.value, invoke("cancelOpenDeviceRequest", """{"device":0}""").first)
    }

    @Test
    fun invitationsEndDeclinedOrTimedOut() {
        invoke("inviteToOpenDevice", """{"userID":"bob","device":0}""")
        // Device 0 is looked up as MICROPHONE. A false answer declines, and the event's operator
        // is the invitee bob.
        EngineServer.answerRequest(EngineBridge.deviceRequestHandler.getSentDeviceInvitation("bob", EngineBridge.DeviceKind.MICROPHONE)!!.requestID, false)
        idle()
        assertEquals("bob", event("onDeviceInvitationDeclined").getAsJsonObject("operator").get("userID").asString)
        invoke("inviteToOpenDevice", """{"userID":"bob","device":2}""")
        // A null answer ends in a timeout event that carries device 2, looked up as SCREEN_SHARE.
        EngineServer.answerRequest(EngineBridge.deviceRequestHandler.getSentDeviceInvitation("bob", EngineBridge.DeviceKind.SCREEN_SHARE)!!.requestID, null)
        idle()
        assertEquals(2, event("onDeviceInvitationTimeout").getAsJsonObject("invitation").get("device").asInt)
    }

    @Test
    fun receivedRequestsReachObserversAndAreAnswered() {
        // false creates a request, reported as onDeviceRequestReceived; true, below, creates an
        // invitation.
        val request = EngineServer.receiveRequest("bob", "Bob", TUIRoomDefine.MediaDevice.CAMERA, false)
        idle()
        assertEquals("Bob", event("onDeviceRequestReceived").getAsJsonObject("request").get("senderUserName").asString)
        // Agreeing passes true to EngineServer for that request ID. The identical second response
        // fails because the request was already answered.
        assertEquals(0, invoke("responseDeviceApplication", """{"device":1,"userID":"bob","agree":true}""").first)
        assertEquals(true, EngineServer.responses[request.requestId])
        assertEquals(TUICommonDefine.Error.INVALID_PARAMETER.value, invoke("responseDeviceApplication", """{"device":1,"userID":"bob","agree":true}""").first)

        val invitation = EngineServer.receiveRequest("bob", "Bob", TUIRoomDefine.MediaDevice.MICROPHONE, true)
        // The sender ends the invitation, so the bridge reports onDeviceInvitationCancelled and
        // removes it from the received invitations.
        EngineServer.endReceivedRequest(invitation.requestId, true)
        idle()
        assertEquals("bob", event("onDeviceInvitationCancelled").getAsJsonObject("operator").get("userID").asString)
        assertNull(EngineBridge.deviceRequestHandler.getReceivedDeviceInvitation("bob", EngineBridge.DeviceKind.MICROPHONE))
    }

    @Test
    fun otherApisPassToTheEnginesJsonApi() {
        // An API without its own route is forwarded as {"api","params"} JSON to the engine's
        // experimental call. That call fails here, and its code and message come back unchanged.
        val (code, message, _) = invoke("getRoomInfo", """{"roomID":"r1"}""")
        assertEquals(TUICommonDefine.Error.FAILED.value, code)
        assertEquals("not supported by the engine stand-in", message)
        assertEquals("""{"api":"getRoomInfo","params":{"roomID":"r1"}}""", EngineServer.calls.experimentalCalls.last())
    }
}
