/*
 * Deserializes a MessageInfo in two passes: the messagePayload entry is pulled out of the JSON
 * object, the remaining fields are bound by a delegate adapter, and the removed payload is then
 * parsed by MessagePayloadJsonAdapter against the messageType just read. Writing goes straight to
 * the delegate.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import java.io.IOException

/**
 * Reads the sealed [MessagePayload] from the sibling `messagePayload` field using [messageType].
 */
internal class MessageInfoTypeAdapter(
    private val gson: Gson,
    private val skipPast: TypeAdapterFactory,
    private val payloadHierarchyAdapterFactory: TypeAdapterFactory
) : TypeAdapter<MessageInfo>() {

    private val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)
    /**
     * Passing skipPast makes Gson return the next matching adapter after that factory rather than
     * this one.
     */
    private val delegateAdapter = gson.getDelegateAdapter(skipPast, TypeToken.get(MessageInfo::class.java))

    override fun read(reader: JsonReader): MessageInfo? {
        val element = jsonElementAdapter.read(reader)
        if (element == null || element.isJsonNull) {
            return null
        }
        if (!element.isJsonObject) {
            // A non-object, non-null element is handed to the delegate as is.
            return delegateAdapter.fromJsonTree(element)
        }
        val jsonObj = element.asJsonObject
        // Removing the entry leaves the delegate to bind every other field, and the payload is set
        // below once messageType is known.
        val payloadElement = jsonObj.remove("messagePayload")
        val info = delegateAdapter.fromJsonTree(jsonObj)
        // A missing or non-object payload, or an unmapped messageType, leaves messagePayload null.
        info.messagePayload = MessagePayloadJsonAdapter.fromJsonTree(
            gson,
            payloadHierarchyAdapterFactory,
            payloadElement,
            info.messageType
        )
        return info
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: MessageInfo?) {
        delegateAdapter.write(writer, value)
    }
}
