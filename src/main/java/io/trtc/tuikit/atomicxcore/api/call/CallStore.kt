/*
 * Describes a call, its participants and the observable call state, and exposes one process-wide
 * store. shared is built lazily on first access. currentCallInfo reads the active call's current
 * value from shared, so calling it also creates the store.
 */
package io.trtc.tuikit.atomicxcore.api.call

import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.impl.call.CallStoreImpl
import kotlinx.coroutines.flow.StateFlow

enum class CallMediaType {
    Audio,
    Video,
}

enum class CallParticipantStatus {
    None,
    Waiting,
    Accept,
}

/** The call: who invited whom, with audio or video. */
data class CallInfo(
    val inviterId: String = "",
    val inviteeIds: List<String> = emptyList(),
    val mediaType: CallMediaType = CallMediaType.Audio,
)

data class CallParticipantInfo(
    var id: String = "",
    var userName: String = "",
    var remark: String = "",
    var avatarURL: String = "",
    var status: CallParticipantStatus = CallParticipantStatus.None,
    var isCameraOpened: Boolean = false,
    var isMicrophoneOpened: Boolean = true,
)

data class CallState(
    val selfInfo: StateFlow<CallParticipantInfo>,
    val activeCall: StateFlow<CallInfo>,
    val allParticipants: StateFlow<LinkedHashSet<CallParticipantInfo>>,
    val networkQualities: StateFlow<List<NetworkInfo>>,
    val speakerVolumes: StateFlow<Map<String, Int>>,
)

/** The current call, as the call engine reports it. */
abstract class CallStore {
    abstract val observerState: CallState

    companion object {
        @JvmStatic
        val shared: CallStore by lazy { CallStoreImpl() }

        @JvmStatic
        fun currentCallInfo(): CallInfo = shared.observerState.activeCall.value
    }
}
