/*
 * Serializes any MessagePayload by its runtime subclass, while a standalone read always yields
 * null because no message type is available. Both directions go through the JsonElement adapter:
 * read consumes a whole element, and write emits the subclass delegate's tree.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import java.io.IOException

/**
 * Handles sealed [MessagePayload] without [messageType]: write uses the runtime concrete type;
 * read has no message type to pick a class from, so it yields null.
 */
class MessagePayloadTypeAdapter(
    private val gson: Gson,
    private val skipPast: TypeAdapterFactory
) : TypeAdapter<MessagePayload>() {

    private val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)

    override fun read(reader: JsonReader): MessagePayload? {
        val element = jsonElementAdapter.read(reader)
        // The whole element is still consumed, so the reader stays positioned after the value even
        // though the result is null.
        return MessagePayloadJsonAdapter.fromJsonTree(gson, skipPast, element, messageType = null)
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: MessagePayload?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // Looking up by value.javaClass, not MessagePayload, makes a TextMessagePayload write its
        // own fields.
        val delegate = gson.getDelegateAdapter(skipPast, TypeToken.get(value.javaClass))
        @Suppress("UNCHECKED_CAST")
        val typed = delegate as TypeAdapter<MessagePayload>
        jsonElementAdapter.write(writer, typed.toJsonTree(value))
    }

}
