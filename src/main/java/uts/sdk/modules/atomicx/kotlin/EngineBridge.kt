/*
 * Connects the hybrid layer to the room engine in both directions. invoke parses the JSON params,
 * posts the work to the main thread and routes the api name to a dedicated engine call, or for any
 * other name to the engine's generic callAPI; each result goes back to the ResultCallback through
 * a wrapper. Device requests pass through DeviceRequestHandler: sent ones are recorded when route
 * issues them, received ones when the engine observer registered in init reports them, and the
 * cancel and response apis look up the request ID there by device and user. Events leave through
 * emit, which serializes the JSON first and posts delivery to the main thread.
 */
package uts.sdk.modules.atomicx.kotlin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The hybrid side's way into the room and conference engine: invoke routes an api to the engine
 * on the main thread and answers with a code, a message and JSON data; observers get the engine's
 * device request events as an event name and JSON.
 */
object EngineBridge {
    /**
     * Gets one answer per invoke; when the params can't be read, invoke itself answers with
     * INVALID_PARAMETER's value, a message naming the api, and empty data.
     */
    interface ResultCallback {
        fun onResult(code: Int, message: String?, data: String?)
    }

    /**
     * Receives each emitted event as its name plus the serialized JSON payload.
     */
    interface Observer {
        fun onEngineEvent(eventName: String?, jsonData: String?)
    }

    /** The devices that a request is about, by the DeviceType values of the hybrid side. */
    enum class DeviceKind(val media: TUIRoomDefine.MediaDevice) {
        /**
         * Constant order matters: ordinals go to the hybrid side as device numbers, come back as
         * the params' device index, and drive the modulo in received.
         */
        MICROPHONE(TUIRoomDefine.MediaDevice.MICROPHONE),
        CAMERA(TUIRoomDefine.MediaDevice.CAMERA),
        SCREEN_SHARE(TUIRoomDefine.MediaDevice.SCREEN_SHARING),
    }

    /** A device request or invitation, from one user to another. */
    class DeviceRequest(
        val requestID: String,
        val device: DeviceKind,
        val fromUser: TUIRoomDefine.UserInfo,
        val toUser: TUIRoomDefine.UserInfo,
        val content: String,
        val timestamp: Long,
    )

    /** The requests sent and received, each kept until its answer, cancel or timeout. */
    class DeviceRequestHandler {
        /**
         * One sent application per device; a second request for the same device replaces the
         * earlier record.
         */
        private val sentApplications = HashMap<DeviceKind, DeviceRequest>()
        /**
         * Keyed by invitee ID, then device.
         */
        private val sentInvitations = HashMap<Pair<String, DeviceKind>, DeviceRequest>()
        /**
         * Keyed by device, then sender ID, the reverse order of the other maps; the get and remove
         * methods for this map take their arguments in that same order.
         */
        private val receivedApplications = HashMap<Pair<DeviceKind, String>, DeviceRequest>()
        /**
         * Keyed by sender ID, then device.
         */
        private val receivedInvitations = HashMap<Pair<String, DeviceKind>, DeviceRequest>()

        /**
         * Each add returns the record it replaced, or null; each remove returns the record it took
         * out.
         */
        fun addSentDeviceApplication(request: DeviceRequest) = sentApplications.put(request.device, request)
        fun getSentDeviceApplication(device: DeviceKind) = sentApplications[device]
        fun removeSentDeviceApplication(device: DeviceKind) = sentApplications.remove(device)
        fun addSentDeviceInvitation(request: DeviceRequest) = sentInvitations.put(request.toUser.userId to request.device, request)
        fun getSentDeviceInvitation(userID: String, device: DeviceKind) = sentInvitations[userID to device]
        fun removeSentDeviceInvitation(userID: String, device: DeviceKind) = sentInvitations.remove(userID to device)
        fun addReceivedDeviceApplication(request: DeviceRequest) = receivedApplications.put(request.device to request.fromUser.userId, request)
        fun getReceivedDeviceApplication(device: DeviceKind, userID: String) = receivedApplications[device to userID]
        fun removeReceivedDeviceApplication(device: DeviceKind, userID: String) = receivedApplications.remove(device to userID)
        fun addReceivedDeviceInvitation(request: DeviceRequest) = receivedInvitations.put(request.fromUser.userId to request.device, request)
        fun getReceivedDeviceInvitation(userID: String, device: DeviceKind) = receivedInvitations[userID to device]
        fun removeReceivedDeviceInvitation(userID: String, device: DeviceKind) = receivedInvitations.remove(userID to device)
    }

    /** The JSON of the hybrid side. */
    object Codec {
        fun stringify(json: JsonObject): String = json.toString()

        /**
         * Keys use the hybrid side's spelling (userID, avatarURL), not the engine's field names.
         */
        fun userInfoToJson(user: TUIRoomDefine.UserInfo) = JsonObject().apply {
            addProperty("userID", user.userId)
            addProperty("userName", user.userName)
            addProperty("avatarURL", user.avatarUrl)
        }

        /**
         * Sends the ordinal, so the number depends on the enum's declaration order.
         */
        fun invitationCodeToTs(code: TUIConferenceInvitationManager.InvitationCode): Number = code.ordinal

        fun invitationListToJson(list: List<TUIConferenceInvitationManager.Invitation>) = JsonArray().apply {
            list.forEach {
                add(JsonObject().apply {
                    addProperty("status", it.status.ordinal)
                    add("invitee", userInfoToJson(it.invitee))
                    add("inviter", userInfoToJson(it.inviter))
                })
            }
        }

        fun attendeeListToJson(list: List<TUIRoomDefine.UserInfo>) = JsonArray().apply { list.forEach { add(userInfoToJson(it)) } }

        fun conferenceInfoListToJson(list: List<TUIConferenceListManager.ConferenceInfo>) = JsonArray().apply {
            list.forEach {
                add(JsonObject().apply {
                    addProperty("roomID", it.roomId)
                    addProperty("roomName", it.roomName)
                    // Only the owner's ID is known, so the other owner fields are whatever a fresh
                    // UserInfo holds.
                    add("roomOwner", userInfoToJson(TUIRoomDefine.UserInfo().apply { userId = it.ownerId }))
                    addProperty("scheduledStartTime", it.scheduleStartTime)
                    addProperty("scheduledEndTime", it.scheduleEndTime)
                    add("scheduleAttendees", attendeeListToJson(it.attendees))
                })
            }
        }

        /** A request in the shape of DeviceRequestInfo. */
        fun requestToDeviceRequestInfo(info: DeviceRequest) = JsonObject().apply {
            addProperty("timestamp", info.timestamp)
            addProperty("senderUserID", info.fromUser.userId)
            addProperty("senderUserName", info.fromUser.userName)
            addProperty("senderNameCard", "")
            addProperty("senderAvatarURL", info.fromUser.avatarUrl)
            addProperty("content", info.content)
            // Sent as DeviceKind's ordinal: MICROPHONE 0, CAMERA 1, SCREEN_SHARE 2.
            addProperty("device", info.device.ordinal)
        }
    }

    /**
     * CopyOnWriteArrayList gives each iteration a snapshot, so adding or removing observers during
     * a delivery does not disturb it.
     */
    val observers = CopyOnWriteArrayList<Observer>()
    /**
     * Shared by route, which records sent requests, and the engine observer, which records and
     * clears received ones.
     */
    val deviceRequestHandler = DeviceRequestHandler()
    private val engine = TUIRoomEngine.sharedInstance()

    /**
     * Runs once, when EngineBridge is first used, and registers the single engine observer for
     * received requests.
     */
    init {
        engine.addObserver(object : TUIRoomObserver() {
            override fun onRequestReceived(request: TUIRoomDefine.Request) {
                // The record is stored before observers hear of it, so a response api called from
                // the event can find it. A newer request from the same sender for the same device
                // replaces the older one.
                val info = received(request)
                if (isInvitation(request)) {
                    deviceRequestHandler.addReceivedDeviceInvitation(info)
                    emit("roomParticipantListener.onDeviceInvitationReceived", JsonObject().apply {
                        add("invitation", Codec.requestToDeviceRequestInfo(info))
                    })
                } else {
                    deviceRequestHandler.addReceivedDeviceApplication(info)
                    emit("roomParticipantListener.onDeviceRequestReceived", JsonObject().apply {
                        add("request", Codec.requestToDeviceRequestInfo(info))
                    })
                }
            }

            // Cancel events carry the cancelling user, which is passed on as the operator.
            override fun onRequestCancelled(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) =
                endReceived(request, "Cancelled", operateUser)

            override fun onRequestTimeout(request: TUIRoomDefine.Request) = endReceived(request, "Timeout", null)
        })
    }

    /**
     * An action whose enum name starts with REMOTE_ counts as an invitation; every other action
     * counts as an application.
     */
    private fun isInvitation(request: TUIRoomDefine.Request) = request.requestAction.name.startsWith("REMOTE_")

    private fun received(request: TUIRoomDefine.Request): DeviceRequest {
        // The device kind comes from the action's ordinal modulo the three kinds: ordinal 4 gives
        // 4 % 3 = 1, which is CAMERA.
        val device = DeviceKind.entries[request.requestAction.ordinal % DeviceKind.entries.size]
        val from = TUIRoomDefine.UserInfo().apply {
            userId = request.userId
            userName = request.userName
            avatarUrl = request.avatarUrl
        }
        // A received request's recipient is always the local user's info.
        return DeviceRequest(request.requestId, device, from, TUIRoomEngine.getSelfInfo(), request.content, request.timestamp)
    }

    /** A received request ends unanswered: its record goes and observers hear of it. */
    private fun endReceived(request: TUIRoomDefine.Request, how: String, operator: TUIRoomDefine.UserInfo?) {
        // Rebuilds the record from the event instead of reading the stored one, so the event is
        // still emitted when no record exists.
        val info = received(request)
        // how is appended to the event name: "Timeout" on an invitation gives
        // roomParticipantListener.onDeviceInvitationTimeout.
        val (event, field) = if (isInvitation(request)) {
            deviceRequestHandler.removeReceivedDeviceInvitation(info.fromUser.userId, info.device)
            "roomParticipantListener.onDeviceInvitation$how" to "invitation"
        } else {
            deviceRequestHandler.removeReceivedDeviceApplication(info.device, info.fromUser.userId)
            "roomParticipantListener.onDeviceRequest$how" to "request"
        }
        emit(event, JsonObject().apply {
            add(field, Codec.requestToDeviceRequestInfo(info))
            // Present only for cancels, because timeouts pass null.
            operator?.let { add("operator", Codec.userInfoToJson(it)) }
        })
    }

    fun addObserver(observer: Observer) {
        // addIfAbsent keeps one entry per observer, so each event reaches it once however often it
        // was added.
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    /** Tells every observer, on the main thread. */
    fun emit(eventName: String, data: JsonObject) {
        // The JSON is stringified now, on the caller's thread; only the delivery is posted to the
        // main thread.
        EngineBridgeMainHandlerProvider().post(EngineBridgeDispatchEventRunnable(eventName, Codec.stringify(data)))
    }

    fun invoke(api: String, params: String, callback: ResultCallback) {
        // All routing runs on the main thread, so engine calls and the handler's maps reached
        // through invoke are used from that thread.
        EngineBridgeMainHandlerProvider().post(EngineBridgeRunOnMainRunnable {
            try {
                // Empty params become {}. Params that aren't a JSON object make asJsonObject
                // throw, which lands in the catch.
                route(api, JsonParser.parseString(params.ifEmpty { "{}" }).asJsonObject, callback)
            } catch (e: RuntimeException) {
                // Covers parse errors and missing or mistyped fields alike: an absent required
                // field throws NullPointerException and a bad device index throws
                // IndexOutOfBoundsException, both RuntimeExceptions, as is anything the engine
                // throws synchronously inside route.
                callback.onResult(TUICommonDefine.Error.INVALID_PARAMETER.value, "invalid params for $api: ${e.message}", "")
            }
        })
    }

    /**
     * Marks a required field: when the name is absent, get returns null and the call throws, so
     * invoke reports INVALID_PARAMETER.
     */
    private fun JsonObject.string(name: String): String = get(name).asString

    /**
     * Reads device as an index into DeviceKind: 2 gives SCREEN_SHARE, while 3 or more, or a
     * negative value, throws.
     */
    private fun JsonObject.device(): DeviceKind = DeviceKind.entries[get("device").asInt]

    /**
     * Optional fields fall back to defaults: timeout 60, count 20, and an empty cursor or
     * extensionInfo.
     */
    private fun route(api: String, p: JsonObject, cb: ResultCallback) {
        val invitations = engine.conferenceInvitationManager
        val conferences = engine.conferenceListManager
        when (api) {
            "callUserToRoom" -> invitations.inviteUsers(
                p.string("roomID"), p.getAsJsonArray("userIDList").map { it.asString },
                p.get("timeout")?.asInt ?: 60, p.get("extensionInfo")?.asString ?: "", EngineBridgeCallUserToRoomCallback(cb)
            )
            "getPendingCalls" -> invitations.getInvitationList(
                p.string("roomID"), p.get("cursor")?.asString ?: "", p.get("count")?.asInt ?: 20, EngineBridgeGetPendingCallsCallback(cb)
            )
            "getScheduledRoomList" -> conferences.fetchScheduledConferenceList(
                p.get("cursor")?.asString ?: "", p.get("count")?.asInt ?: 20, EngineBridgeGetScheduledRoomListCallback(cb)
            )
            "getScheduledAttendees" -> conferences.fetchAttendeeList(
                p.string("roomID"), p.get("cursor")?.asString ?: "", p.get("count")?.asInt ?: 20, EngineBridgeGetScheduledAttendeesCallback(cb)
            )
            "requestToOpenDevice" -> {
                val device = p.device()
                // The engine returns the request immediately, so its ID is recorded before any
                // answer arrives through the callback.
                val request = engine.applyToAdminToOpenLocalDevice(device.media, p.get("timeout")?.asInt ?: 60, EngineBridgeRequestToOpenDeviceCallback(device, cb))
                // The recipient is a blank UserInfo because the call names no user; the record is
                // keyed only by device.
                deviceRequestHandler.addSentDeviceApplication(
                    DeviceRequest(request.requestId, device, TUIRoomEngine.getSelfInfo(), TUIRoomDefine.UserInfo(), "", request.timestamp)
                )
            }
            "cancelOpenDeviceRequest" -> {
                val device = p.device()
                // Looks up the ID that requestToOpenDevice recorded for this device; with no
                // record, an empty ID goes to cancelRequest.
                val sent = deviceRequestHandler.getSentDeviceApplication(device)
                engine.cancelRequest(sent?.requestID ?: "", EngineBridgeCancelOpenDeviceRequestCallback(device, cb))
            }
            "inviteToOpenDevice" -> {
                val device = p.device()
                val userID = p.string("userID")
                // Recorded under the invitee and device, which is the key
                // cancelOpenDeviceInvitation looks up.
                val request = engine.openRemoteDeviceByAdmin(userID, device.media, p.get("timeout")?.asInt ?: 60, EngineBridgeInviteToOpenDeviceCallback(userID, device, cb))
                val invitee = TUIRoomDefine.UserInfo().apply { userId = userID }
                deviceRequestHandler.addSentDeviceInvitation(
                    DeviceRequest(request.requestId, device, TUIRoomEngine.getSelfInfo(), invitee, "", request.timestamp)
                )
            }
            "cancelOpenDeviceInvitation" -> {
                val device = p.device()
                val userID = p.string("userID")
                val sent = deviceRequestHandler.getSentDeviceInvitation(userID, device)
                engine.cancelRequest(sent?.requestID ?: "", EngineBridgeCancelOpenDeviceInvitationCallback(userID, device, cb))
            }
            "responseDeviceApplication" -> {
                val device = p.device()
                val userID = p.string("userID")
                // Finds the sender's pending application, with the arguments in device-first order
                // to match that map's key.
                val received = deviceRequestHandler.getReceivedDeviceApplication(device, userID)
                // agree is required; if it is absent the call throws and invoke reports
                // INVALID_PARAMETER.
                engine.responseRemoteRequest(received?.requestID ?: "", p.get("agree").asBoolean,
                    EngineBridgeResponseDeviceApplicationCallback(device, userID, cb))
            }
            "responseDeviceInvitation" -> {
                val device = p.device()
                val userID = p.string("userID")
                val received = deviceRequestHandler.getReceivedDeviceInvitation(userID, device)
                engine.responseRemoteRequest(received?.requestID ?: "", p.get("agree").asBoolean,
                    EngineBridgeResponseDeviceInvitationCallback(userID, device, cb))
            }
            else -> engine.callAPI(JsonObject().apply {
                addProperty("api", api)
                add("params", p)
            }.toString(), EngineBridgeInvokeCallback(cb))
        }
    }
}
