package io.trtc.tuikit.atomicxcore.api.message

/** The payloads that a user can send: text, image, video, audio, file, face and custom. */
sealed interface SendMessagePayload
