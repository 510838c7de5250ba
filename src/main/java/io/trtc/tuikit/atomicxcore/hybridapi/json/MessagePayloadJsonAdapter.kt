/*
 * Maps a MessageType to its concrete payload class and binds a JSON object to that class through a
 * delegate adapter found past skipPast. MessageInfoTypeAdapter and MessageQuoteInfoTypeAdapter
 * call it after binding messageType. MessagePayloadTypeAdapter calls it with a null type and so
 * always gets null back.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.CustomMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FaceMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MergedMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.StreamMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TipsMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

/**
 * Shared parsing for [MessagePayload] polymorphic JSON (built-in types only; unknown types yield null).
 */
internal object MessagePayloadJsonAdapter {

    /**
     * Ten listed types map one to one to payload classes; null or any other MessageType falls to
     * else and yields null.
     */
    private fun targetClassFor(messageType: MessageType?): Class<out MessagePayload>? =
        when (messageType) {
            MessageType.TEXT -> TextMessagePayload::class.java
            MessageType.IMAGE -> ImageMessagePayload::class.java
            MessageType.VIDEO -> VideoMessagePayload::class.java
            MessageType.AUDIO -> AudioMessagePayload::class.java
            MessageType.FILE -> FileMessagePayload::class.java
            MessageType.FACE -> FaceMessagePayload::class.java
            MessageType.TIPS -> TipsMessagePayload::class.java
            MessageType.CUSTOM -> CustomMessagePayload::class.java
            MessageType.MERGED -> MergedMessagePayload::class.java
            MessageType.STREAM -> StreamMessagePayload::class.java
            else -> null
        }

    fun fromJsonTree(
        gson: Gson,
        skipPast: TypeAdapterFactory,
        element: JsonElement?,
        messageType: MessageType?
    ): MessagePayload? {
        // A missing, JSON null or non-object element returns null before the type is consulted, so
        // a string or array payload is dropped rather than failing.
        if (element == null || element.isJsonNull || !element.isJsonObject) {
            return null
        }
        val jsonObj = element.asJsonObject
        // Example: messageType IMAGE selects ImageMessagePayload, while a null messageType stops
        // here with null.
        val target = targetClassFor(messageType) ?: return null
        // The cast is unchecked because the adapter is typed to the chosen subclass; its result is
        // still a MessagePayload. Skipping past skipPast asks Gson for the adapter after that
        // factory rather than the one it produced.
        @Suppress("UNCHECKED_CAST")
        return (gson.getDelegateAdapter(skipPast, TypeToken.get(target)) as TypeAdapter<MessagePayload>)
            .fromJsonTree(jsonObj)
    }
}
