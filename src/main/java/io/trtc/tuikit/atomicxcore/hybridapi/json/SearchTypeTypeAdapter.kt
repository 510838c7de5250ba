/*
 * Converts SearchType to and from JSON, accepting a number, a string or an object with a value
 * field on read and writing only the numeric value. A name-based input therefore comes back as a
 * number after a round trip. Unrecognized tokens are skipped rather than rejected and yield null.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import java.io.IOException

/**
 * Reads [SearchType] from its numeric value, its name, or an object with a `value` field;
 * writes its numeric value.
 */
class SearchTypeTypeAdapter : TypeAdapter<SearchType>() {

    /**
     * Three matches are tried in order: a numeric string passed to SearchType.parse, then the
     * entry name ignoring case, then the name with underscores removed. A numeric string that
     * parse rejects still falls through to the name checks.
     */
    private fun parseSearchTypeString(str: String): SearchType? {
        str.toIntOrNull()?.let { SearchType.parse(it) }?.let { return it }
        SearchType.entries.firstOrNull { it.name.equals(str, ignoreCase = true) }?.let { return it }
        SearchType.entries.firstOrNull { it.name.replace("_", "").equals(str, ignoreCase = true) }?.let { return it }
        return null
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): SearchType? {
        return when (reader.peek()) {
            // JsonReader.nextInt throws if the number is not an integer.
            JsonToken.NUMBER -> SearchType.parse(reader.nextInt())
            JsonToken.STRING -> parseSearchTypeString(reader.nextString())
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            // Only the value field counts and other fields are skipped. If value appears more than
            // once, the last occurrence wins.
            JsonToken.BEGIN_OBJECT -> {
                reader.beginObject()
                var value: Int? = null
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "value" -> when (reader.peek()) {
                            JsonToken.NUMBER -> value = reader.nextInt()
                            JsonToken.STRING -> value = reader.nextString().toIntOrNull()
                            else -> {
                                // A value that is neither a number nor a string is skipped, and it
                                // clears any earlier value.
                                reader.skipValue()
                                value = null
                            }
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // A missing or unparsable value gives null.
                value?.let { SearchType.parse(it) }
            }
            else -> {
                // Arrays and booleans are skipped whole, so the reader stays in step with the
                // surrounding JSON.
                reader.skipValue()
                null
            }
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: SearchType?) {
        if (value == null) {
            writer.nullValue()
        } else {
            // Only the numeric value is written, never the name.
            writer.value(value.value)
        }
    }
}
