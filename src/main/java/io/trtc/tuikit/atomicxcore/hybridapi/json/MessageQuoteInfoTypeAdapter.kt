/*
 * Deserializes a MessageQuoteInfo by pulling messagePayload out of the object, binding the
 * remaining fields with a delegate adapter, then parsing the payload against the messageType bound
 * from that same object. Writing goes straight to the delegate.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo
import java.io.IOException

/**
 * Deserializes [MessageQuoteInfo] using its own [messageType] for nested [MessagePayload].
 */
internal class MessageQuoteInfoTypeAdapter(
    private val gson: Gson,
    private val skipPast: TypeAdapterFactory,
    private val payloadHierarchyAdapterFactory: TypeAdapterFactory
) : TypeAdapter<MessageQuoteInfo>() {

    private val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)
    /**
     * Passing skipPast makes Gson return the next matching adapter after that factory rather than
     * this one.
     */
    private val delegateAdapter = gson.getDelegateAdapter(skipPast, TypeToken.get(MessageQuoteInfo::class.java))

    override fun read(reader: JsonReader): MessageQuoteInfo? {
        val element = jsonElementAdapter.read(reader)
        if (element == null || element.isJsonNull) {
            return null
        }
        if (!element.isJsonObject) {
            // A non-object, non-null element goes to the delegate unchanged.
            return delegateAdapter.fromJsonTree(element)
        }
        val jsonObj = element.asJsonObject
        // The payload is taken out so the delegate binds only the other fields.
        val payloadElement = jsonObj.remove("messagePayload")
        val info = delegateAdapter.fromJsonTree(jsonObj)
        // The quote's own messageType picks the payload class. A missing or non-object payload, or
        // an unmapped type, leaves messagePayload null.
        info.messagePayload = MessagePayloadJsonAdapter.fromJsonTree(
            gson,
            payloadHierarchyAdapterFactory,
            payloadElement,
            info.messageType
        )
        return info
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: MessageQuoteInfo?) {
        delegateAdapter.write(writer, value)
    }
}
