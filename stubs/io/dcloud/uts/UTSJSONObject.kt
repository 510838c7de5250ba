// Stand-in for the uni-app host: a JS object; a subclass's fields are its keys, beside the keys set on it.
package io.dcloud.uts

import java.lang.reflect.Modifier

open class UTSJSONObject() {
    private val extra = LinkedHashMap<String, Any?>()

    constructor(map: kotlin.collections.Map<String, Any?>) : this() {
        extra.putAll(map)
    }

    private fun fields(): List<java.lang.reflect.Field> {
        val result = ArrayList<java.lang.reflect.Field>()
        var type: Class<*>? = javaClass
        while (type != null && type != UTSJSONObject::class.java) {
            type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && !it.name.contains('$') }
                .forEach { it.isAccessible = true; result.add(it) }
            type = type.superclass
        }
        return result
    }

    /** Every key and value, the subclass's fields first. */
    fun toMap(): kotlin.collections.Map<String, Any?> =
        LinkedHashMap<String, Any?>().apply {
            fields().forEach { put(it.name, it.get(this@UTSJSONObject)) }
            putAll(extra)
        }

    operator fun get(key: String): Any? = toMap()[key]

    operator fun set(key: String, value: Any?) {
        val field = fields().firstOrNull { it.name == key }
        if (field != null) field.set(this, value) else extra[key] = value
    }

    fun getString(key: String): String? = get(key) as? String

    fun getNumber(key: String): Number? = get(key) as? Number

    fun getBoolean(key: String): Boolean? = get(key) as? Boolean

    fun getJSON(key: String): UTSJSONObject? = get(key) as? UTSJSONObject

    override fun toString(): String = JSON.stringify(this)
}
