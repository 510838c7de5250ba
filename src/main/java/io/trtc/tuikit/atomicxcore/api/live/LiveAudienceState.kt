/*
 * Bundles four StateFlows for observers: the audience list, the audience count, the admins and the
 * users barred from sending messages.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

data class LiveAudienceState(
    val audienceList: StateFlow<List<LiveUserInfo>>,
    val audienceCount: StateFlow<Int>,
    val adminList: StateFlow<List<LiveUserInfo>>,
    val messageBannedUserList: StateFlow<List<LiveUserInfo>>
)
