/*
 * Builds the one Gson configuration that requests, responses and dispatcher events share. Each
 * factory claims only its exact raw type and returns null otherwise, so Gson falls through to its
 * usual adapters for everything else, including concrete payload and tips classes. The adapters
 * get their factory back as skipPast, so they can ask Gson for the delegate that would handle a
 * type without them.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.message.GroupTipsInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo
import io.trtc.tuikit.atomicxcore.api.search.SearchType

/** Handles the sealed MessagePayload itself; its concrete classes keep Gson's plain adapters. */
private object MessagePayloadFactory : TypeAdapterFactory {
    /**
     * The unchecked cast holds because the raw type was just checked to be MessagePayload.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (type.rawType == MessagePayload::class.java) MessagePayloadTypeAdapter(gson, this) as TypeAdapter<T> else null
}

/** Handles the sealed GroupTipsInfo itself; its subclasses keep Gson's plain adapters. */
private object GroupTipsInfoFactory : TypeAdapterFactory {
    /**
     * Matching the exact raw type keeps subclass lookups, such as the adapter's own delegate
     * requests, away from this factory.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (type.rawType == GroupTipsInfo::class.java) GroupTipsInfoTypeAdapter(gson, this) as TypeAdapter<T> else null
}

/** Reads MessageInfo and MessageQuoteInfo with their payloads chosen by their message type. */
private object MessageFactory : TypeAdapterFactory {
    /**
     * Any other raw type, subclasses of these two included, gets null so Gson asks the next
     * factory.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? = when (type.rawType) {
        MessageInfo::class.java -> MessageInfoTypeAdapter(gson, this, MessagePayloadFactory) as TypeAdapter<T>
        MessageQuoteInfo::class.java -> MessageQuoteInfoTypeAdapter(gson, this, MessagePayloadFactory) as TypeAdapter<T>
        else -> null
    }
}

/** The JSON of the hybrid side: requests, responses and the state that the dispatchers send. */
val sharedGson: Gson = GsonBuilder()
    .registerTypeAdapterFactory(MessagePayloadFactory)
    .registerTypeAdapterFactory(MessageFactory)
    .registerTypeAdapterFactory(GroupTipsInfoFactory)
    .registerTypeHierarchyAdapter(SearchType::class.java, SearchTypeTypeAdapter())
    .create()
