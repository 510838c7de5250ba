// Stand-in for the uni-app host: JS's array, Map and console, the array and object literals of
// compiled UTS (_uA, _uO), number.toString(radix), and a callback handed in from JS.
package io.dcloud.uts

import android.util.Log

open class UTSArray<T>() : ArrayList<T>() {
    constructor(items: Collection<T>) : this() {
        addAll(items)
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray(items.toList())

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(pairs.toMap())

/** JS's Map: insertion ordered; made from [key, value] arrays. */
class Map<K, V>() {
    private val entries = LinkedHashMap<K, V>()

    @Suppress("UNCHECKED_CAST")
    constructor(pairs: Iterable<*>) : this() {
        pairs.forEach { pair -> (pair as List<*>).let { entries[it[0] as K] = it[1] as V } }
    }

    val size: Int
        get() = entries.size

    fun get(key: K): V? = entries[key]

    fun set(key: K, value: V): Map<K, V> = apply { entries[key] = value }

    // A key held with null gives false here; JS gives true for any present key.
    fun delete(key: K): Boolean = entries.remove(key) != null

    fun has(key: K): Boolean = entries.containsKey(key)

    // Only the value is passed here; JS also passes key and map.
    fun forEach(action: (V) -> Unit) = entries.values.toList().forEach(action)
}

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }
}

/** A number written in the radix, as JS's number.toString(radix); anything else as text. */
fun Any?.toString(radix: Int): String = when (this) {
    is Int -> Integer.toString(this, radix)
    is Long -> java.lang.Long.toString(this, radix)
    else -> toString()
}

/** A JS function handed to the plug-in; the host decides what a call does. */
abstract class UTSCallback {
    /** The plug-in's Kotlin wrapper of this callback, kept across calls. */
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?)
}
