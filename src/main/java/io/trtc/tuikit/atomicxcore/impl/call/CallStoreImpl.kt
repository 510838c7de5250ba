/*
 * Mirrors the call engine's observer events into the StateFlows behind observerState. One
 * observer, registered at construction, rewrites the active call, the participant set, network
 * quality per user and speaker volumes; every participant change goes through setParticipants,
 * which also refreshes selfInfo from the logged-in user. onCallEnd resets all of them, so the
 * flows hold an empty call between calls.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.call.TUICallObserver
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallState
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.impl.device.DeviceEnumSwitchMap.NETWORK_QUALITIES
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Fed by the call engine's events. Everyone waits while the call rings; once anybody accepts, the
 * caller is in the call too.
 */
class CallStoreImpl : CallStore() {
    private val selfInfo = MutableStateFlow(CallParticipantInfo())
    private val activeCall = MutableStateFlow(CallInfo())
    /**
     * LinkedHashSet keeps the caller-then-callees order and drops equal duplicates; a new set
     * equal to the current one emits nothing, since StateFlow compares values.
     */
    private val allParticipants = MutableStateFlow(LinkedHashSet<CallParticipantInfo>())
    private val networkQualities = MutableStateFlow<List<NetworkInfo>>(emptyList())
    private val speakerVolumes = MutableStateFlow<Map<String, Int>>(emptyMap())

    override val observerState = CallState(
        selfInfo.asStateFlow(), activeCall.asStateFlow(), allParticipants.asStateFlow(),
        networkQualities.asStateFlow(), speakerVolumes.asStateFlow()
    )

    init {
        TUICallEngine.sharedInstance().addObserver(object : TUICallObserver() {
            override fun onCallReceived(callerId: String, calleeIdList: List<String>, mediaType: TUICommonDefine.MediaType) {
                // Any media type other than Video is treated as Audio.
                val media = if (mediaType == TUICommonDefine.MediaType.Video) CallMediaType.Video else CallMediaType.Audio
                activeCall.value = CallInfo(callerId, calleeIdList.toList(), media)
                // A calling B and C gives A, B, C in that order, all Waiting.
                setParticipants((listOf(callerId) + calleeIdList).map {
                    CallParticipantInfo(id = it, status = CallParticipantStatus.Waiting)
                })
            }

            override fun onUserJoin(userId: String) = setParticipants(allParticipants.value.map {
                // With caller A and callees B and C, B joining marks A and B as Accept while C
                // stays Waiting; a user not in the set is not added.
                if (it.id == userId || it.id == activeCall.value.inviterId) it.copy(status = CallParticipantStatus.Accept) else it
            })

            // A leaving user is removed outright; if that was the logged-in user, selfInfo falls
            // back to a bare entry.
            override fun onUserLeave(userId: String) = setParticipants(allParticipants.value.filter { it.id != userId })

            override fun onCallEnd() {
                activeCall.value = CallInfo()
                setParticipants(emptyList())
                networkQualities.value = emptyList()
                speakerVolumes.value = emptyMap()
            }

            override fun onUserVideoAvailable(userId: String, isVideoAvailable: Boolean) = setParticipants(allParticipants.value.map {
                if (it.id == userId) it.copy(isCameraOpened = isVideoAvailable) else it
            })

            override fun onUserNetworkQualityChanged(networkQualityList: List<TUICommonDefine.NetworkQualityInfo>) {
                val changed = networkQualityList.map {
                    // The engine quality's ordinal indexes NETWORK_QUALITIES, and that value minus
                    // one picks a NetworkQuality by position: 3 picks entries[2], and 0 or less
                    // picks entries[0].
                    NetworkInfo(it.userId, NetworkQuality.entries[(NETWORK_QUALITIES[it.quality.ordinal] - 1).coerceAtLeast(0)])
                }
                // Old entries for users in this batch are dropped and the new ones appended, so
                // [A, B] updated with B' becomes [A, B'].
                networkQualities.value = networkQualities.value.filter { old -> changed.none { it.userID == old.userID } } + changed
            }

            override fun onUserVoiceVolumeChanged(volumeMap: Map<String, Int>) {
                // Replaces the whole map, so a user missing from the latest report no longer has a
                // volume.
                speakerVolumes.value = volumeMap.toMap()
            }
        })
    }

    /** The participants, and the logged-in user's own entry among them. */
    private fun setParticipants(participants: List<CallParticipantInfo>) {
        allParticipants.value = LinkedHashSet(participants)
        // With nobody logged in, the self ID is empty; when the ID is not among the participants,
        // selfInfo is a fresh entry holding only that ID.
        val self = V2TIMManager.getInstance().loginUser ?: ""
        selfInfo.value = participants.firstOrNull { it.id == self } ?: CallParticipantInfo(id = self)
    }
}
