/*
 * Holds the settings for a new room: name, password, and flags that disable microphones, cameras,
 * screen sharing or messages for everyone.
 */
package io.trtc.tuikit.atomicxcore.api.room

/**
 * Every field has a default (empty strings, false flags), so callers may set only what they need.
 */
data class CreateRoomOptions(
    var roomName: String = "",
    var password: String = "",
    var isAllMicrophoneDisabled: Boolean = false,
    var isAllCameraDisabled: Boolean = false,
    var isAllScreenShareDisabled: Boolean = false,
    var isAllMessageDisabled: Boolean = false
)
