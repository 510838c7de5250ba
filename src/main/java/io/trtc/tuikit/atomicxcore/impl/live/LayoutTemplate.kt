package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo

/** A live's canvas and the seats laid out on it. */
data class LayoutTemplate(
    val canvas: LiveCanvas = LiveCanvas(),
    val seats: List<SeatInfo> = emptyList(),
)
