package io.trtc.tuikit.atomicxcore.api.message

/** One key and value of a message's extensions. */
data class MessageExtension(val key: String, val value: String)
