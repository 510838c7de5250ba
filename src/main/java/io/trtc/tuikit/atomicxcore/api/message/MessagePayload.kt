package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable

/**
 * Payload content of a message.
 */
sealed class MessagePayload : Parcelable
