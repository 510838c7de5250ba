/*
 * Mirrors one live's audience, admin and muted-user lists in state flows. The lists are fed by
 * room-engine enter and leave events and by fetchAudienceList. Actions go to the engine with a
 * callback from action, which applies the local list change only on success and then calls the
 * completion. The room owner is kept out of the audience list on both the event path and the fetch
 * path.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceState
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.CopyOnWriteArrayList

/** A live's audience (its users but the owner), admins and muted users, on the room engine. */
class LiveAudienceStoreImpl(val liveID: String) : LiveAudienceStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    private val listeners = CopyOnWriteArrayList<LiveAudienceListener>()
    private val audienceList = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    private val audienceCount = MutableStateFlow(0)
    private val adminList = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    private val messageBannedUserList = MutableStateFlow<List<LiveUserInfo>>(emptyList())

    override val liveAudienceState = LiveAudienceState(
        audienceList.asStateFlow(), audienceCount.asStateFlow(), adminList.asStateFlow(), messageBannedUserList.asStateFlow()
    )

    init {
        engine.addObserver(object : TUIRoomObserver() {
            override fun onRemoteUserEnterRoom(roomId: String, userInfo: TUIRoomDefine.UserInfo) {
                // An entering user who is already listed is replaced rather than added twice,
                // which moves that user to the end of the list.
                if (roomId != liveID || userInfo.userRole == TUIRoomDefine.Role.ROOM_OWNER) return
                val user = userInfo.toLiveUser()
                setAudience(audienceList.value.filter { it.userID != user.userID } + user)
                listeners.forEach { it.onAudienceJoined(user) }
            }

            override fun onRemoteUserLeaveRoom(roomId: String, userInfo: TUIRoomDefine.UserInfo) {
                if (roomId != liveID) return
                val user = userInfo.toLiveUser()
                setAudience(audienceList.value.filter { it.userID != user.userID })
                // A user who leaves also loses any place in the admin list.
                adminList.update { list -> list.filter { it.userID != user.userID } }
                listeners.forEach { it.onAudienceLeft(user) }
            }
        })
    }

    private fun TUIRoomDefine.UserInfo.toLiveUser() = LiveUserInfo(userId, userName, avatarUrl)

    private fun setAudience(list: List<LiveUserInfo>) {
        // audienceCount is written only here, together with the list, so it always equals the
        // list's size.
        audienceList.value = list
        audienceCount.value = list.size
    }

    private fun action(completion: CompletionHandler?, onSuccess: () -> Unit) = object : TUIRoomDefine.ActionCallback {
        override fun onSuccess() {
            // The local change runs before the completion, so a caller reading the state flows
            // inside onSuccess already sees it.
            onSuccess()
            completion?.onSuccess()
        }

        override fun onError(error: TUICommonDefine.Error, message: String) {
            completion?.onFailure(error.value, message)
        }
    }

    /**
     * A user not in the audience list is built from the ID alone.
     */
    private fun user(userID: String) = audienceList.value.firstOrNull { it.userID == userID } ?: LiveUserInfo(userID)

    override fun fetchAudienceList(completion: CompletionHandler?) = fetchAudienceList(0, emptyList(), completion)

    /** Asks for the engine's pages from nextSequence on until it answers 0, then lists the users of all of them. */
    private fun fetchAudienceList(nextSequence: Long, fetched: List<TUIRoomDefine.UserInfo>, completion: CompletionHandler?) {
        engine.getUserList(liveID, nextSequence, object : TUIRoomDefine.GetUserListCallback {
            override fun onSuccess(result: TUIRoomDefine.UserListResult) {
                if (result.nextSequence != 0L) {
                    // Each page is added to the users already fetched before the next page is
                    // requested. For example, a first answer of 20 users with next sequence 50,
                    // then 5 users with next sequence 0, ends with 25 users.
                    return fetchAudienceList(result.nextSequence, fetched + result.userInfoList, completion)
                }
                // The lists change only after the last page arrives; an error on any page goes to
                // the completion and drops the users fetched so far.
                val users = (fetched + result.userInfoList).filter { it.userRole != TUIRoomDefine.Role.ROOM_OWNER }
                setAudience(users.map { it.toLiveUser() })
                // Admins are the fetched users with the MANAGER role, and they replace the whole
                // admin list.
                adminList.value = users.filter { it.userRole == TUIRoomDefine.Role.MANAGER }.map { it.toLiveUser() }
                completion?.onSuccess()
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                completion?.onFailure(error.value, message)
            }
        })
    }

    /**
     * A successful kick changes no list here; only the completion is called.
     */
    override fun kickUserOutOfRoom(userID: String, completion: CompletionHandler?) =
        engine.kickRemoteUserOutOfRoom(liveID, userID, action(completion) {})

    override fun setAdministrator(userID: String, completion: CompletionHandler?) =
        engine.changeUserRole(liveID, userID, TUIRoomDefine.Role.MANAGER, action(completion) {
            // Removing the user before adding keeps a single entry when the same user is made
            // admin again.
            adminList.update { list -> list.filter { it.userID != userID } + user(userID) }
        })

    override fun revokeAdministrator(userID: String, completion: CompletionHandler?) =
        engine.changeUserRole(liveID, userID, TUIRoomDefine.Role.GENERAL_USER, action(completion) {
            adminList.update { list -> list.filter { it.userID != userID } }
        })

    override fun disableSendMessage(userID: String, isDisable: Boolean, completion: CompletionHandler?) =
        engine.disableSendingMessageByAdmin(liveID, userID, isDisable, action(completion) {
            // The user is removed and then added back only when isDisable is true. Disabling
            // therefore moves the user to the end of the list, and enabling takes the user out.
            messageBannedUserList.update { list ->
                list.filter { it.userID != userID } + listOfNotNull(user(userID).takeIf { isDisable })
            }
        })

    override fun addLiveAudienceListener(listener: LiveAudienceListener) {
        listeners.add(listener)
    }

    override fun removeLiveAudienceListener(listener: LiveAudienceListener) {
        listeners.remove(listener)
    }
}
