/*
 * Gives sealed GroupTipsInfo a JSON form that round-trips through sharedGson, where
 * GroupTipsInfoFactory registers it. Both directions go through a JsonElement tree: write lets
 * Gson's next adapter for the concrete class build the object and then stamps its kind, and read
 * inspects the kind before handing the same tree to that class's adapter. A QuitGroup, for
 * example, writes its fields plus "kind":"QuitGroup", and reading that JSON builds a QuitGroup
 * again.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.GroupTipsInfo
import java.io.IOException

/**
 * Handles sealed [GroupTipsInfo]: write adds the runtime subclass's name as "kind" beside its
 * fields; read builds the subclass of that name, and an unknown or missing kind reads as Unknown.
 */
class GroupTipsInfoTypeAdapter(
    private val gson: Gson,
    private val skipPast: TypeAdapterFactory
) : TypeAdapter<GroupTipsInfo>() {

    /**
     * Working on raw trees lets the kind be read or added around the subclass adapter.
     */
    private val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)

    override fun read(reader: JsonReader): GroupTipsInfo? {
        val element = jsonElementAdapter.read(reader)
        // JSON null or any non-object, such as an array, reads as null rather than Unknown.
        if (!element.isJsonObject) {
            return null
        }
        val kind = element.asJsonObject.get(KIND)?.takeIf { it.isJsonPrimitive }?.asString
        // Unknown is an object, so it is returned itself rather than built anew.
        val target = GroupTipsInfo::class.java.declaredClasses.firstOrNull {
            it.simpleName == kind && it != GroupTipsInfo.Unknown::class.java
        } ?: return GroupTipsInfo.Unknown
        // The kind property is not a field of the subclass, so the reflective read passes over it.
        return gson.getDelegateAdapter(skipPast, TypeToken.get(target)).fromJsonTree(element) as GroupTipsInfo
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: GroupTipsInfo?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        @Suppress("UNCHECKED_CAST")
        val delegate = gson.getDelegateAdapter(skipPast, TypeToken.get(value.javaClass)) as TypeAdapter<GroupTipsInfo>
        // Unknown has no instance fields and writes an empty object, giving {"kind":"Unknown"}.
        val tree = delegate.toJsonTree(value).asJsonObject
        tree.addProperty(KIND, value.javaClass.simpleName)
        jsonElementAdapter.write(writer, tree)
    }

    private companion object {
        const val KIND = "kind"
    }
}
