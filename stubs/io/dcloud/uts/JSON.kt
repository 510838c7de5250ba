// Stand-in for the uni-app host: JS's JSON, between JSON text and UTSJSONObject, UTSArray and plain values.
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
    private fun toJson(value: Any?): Any? = when (value) {
        null -> JSONObject.NULL
        is UTSJSONObject -> toJson(value.toMap())
        is kotlin.collections.Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> if (v !is Function<*>) put(k.toString(), toJson(v)) } }
        is Iterable<*> -> JSONArray().apply { value.forEach { put(toJson(it)) } }
        is Array<*> -> JSONArray().apply { value.forEach { put(toJson(it)) } }
        is Number, is Boolean, is String -> value
        is Enum<*> -> value.name
        else -> value.toString()
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        JSONObject.NULL, null -> null
        is JSONObject -> UTSJSONObject(value.keys().asSequence().associateWith { fromJson(value.get(it)) })
        is JSONArray -> UTSArray<Any?>().apply { for (i in 0 until value.length()) add(fromJson(value.get(i))) }
        else -> value
    }

    fun stringify(value: Any?): String = toJson(value).toString()

    /** The parsed value as T, or null where the text is not JSON of that type. */
    inline fun <reified T> parse(text: String): T? = parseAny(text) as? T

    fun parseAny(text: String): Any? = try {
        fromJson(JSONTokener(text).nextValue())
    } catch (e: Exception) {
        null
    }
}
