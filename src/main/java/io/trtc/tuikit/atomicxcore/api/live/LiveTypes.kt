/*
 * Defines a live's user, canvas, seat placement, like state and listener bases. A seat's region
 * places it on the canvas, which is 720 by 1280 unless set otherwise. Every listener callback is a
 * no-op by default, so subclasses override only the events they need.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

data class LiveUserInfo(
    var userID: String = "",
    var userName: String = "",
    var avatarURL: String = "",
)

/** A live's canvas: its size and layout template; templates 601 and 605 fill the screen. */
data class LiveCanvas(
    val w: Int = 720,
    val h: Int = 1280,
    val templateID: Int = 0,
)

/** Where a seat sits on the canvas. */
data class SeatRegion(
    val x: Int = 0,
    val y: Int = 0,
    val w: Int = 0,
    val h: Int = 0,
)

/**
 * A seat pairs its index with a region on the canvas and the user on it, all defaulting to empty
 * values.
 */
data class SeatInfo(
    val index: Int = 0,
    val region: SeatRegion = SeatRegion(),
    val userInfo: LiveUserInfo = LiveUserInfo(),
)

/**
 * totalLikeCount is a StateFlow, so it can be read for the current total or collected for changes.
 */
data class LikeState(
    val totalLikeCount: StateFlow<Int>,
)

abstract class LikeListener {
    /** Another user sent likes; totalLikesReceived counts all that the live has had. */
    open fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Int, sender: LiveUserInfo) = Unit
}

abstract class LiveAudienceListener {
    open fun onAudienceJoined(audience: LiveUserInfo) = Unit

    open fun onAudienceLeft(audience: LiveUserInfo) = Unit
}

/** A live's battles; the store factories name it. */
abstract class BattleStore

/** A live's guests on its seats; the store factories name it. */
abstract class CoGuestStore

/** A live's links with other hosts; the store factories name it. */
abstract class CoHostStore

/** The list of lives, global; the store factories name it. */
abstract class LiveListStore

/** A live's seats; the store factories name it. */
abstract class LiveSeatStore

/** A live's closing summary; the store factories name it. */
abstract class LiveSummaryStore
