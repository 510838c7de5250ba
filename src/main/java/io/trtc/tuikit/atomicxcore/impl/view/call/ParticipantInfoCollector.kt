/*
 * Copies this participant's status, names, and camera and microphone state from each emitted set
 * into the view's own participantInfo, then redraws through updateVideoView.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import kotlinx.coroutines.flow.FlowCollector

class ParticipantInfoCollector(private val owner: CallParticipantView) :
    FlowCollector<LinkedHashSet<CallParticipantInfo>> {

    override suspend fun emit(allParticipants: LinkedHashSet<CallParticipantInfo>) {
        // The loop does not stop at a match, and if no entry has this id nothing changes.
        allParticipants.forEach {
            if (it.id == owner.participantInfo.id) {
                owner.participantInfo.status = it.status
                owner.participantInfo.remark = it.remark
                owner.participantInfo.userName = it.userName
                owner.participantInfo.isCameraOpened = it.isCameraOpened
                owner.participantInfo.isMicrophoneOpened = it.isMicrophoneOpened
                owner.updateVideoView()
            }
        }
    }
}
