package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

/**
 * All fields are required and read-only, so each request must carry the sender's identity, the
 * content and the DeviceType in full at construction.
 */
data class DeviceRequestInfo(
    /**
     * Timestamp of the request event.
     */
    val timestamp: Long,
    /**
     * ID of the user who initiated the device request.
     */
    val senderUserID: String,
    /**
     * UserName of the user who initiated the device request.
     */
    val senderUserName: String,
    /**
     * NameCard of the user who initiated the device request.
     */
    val senderNameCard: String,
    /**
     * AvatarURL of the user who initiated the device request.
     */
    val senderAvatarURL: String,
    /**
     * Content of the device request.
     */
    val content: String,
    /**
     * Information about the device being requested.
     */
    val device: DeviceType
)
