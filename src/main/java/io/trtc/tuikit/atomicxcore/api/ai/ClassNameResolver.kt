package io.trtc.tuikit.atomicxcore.api.ai

/**
 * Returns the name of the given class.
 */
object ClassNameResolver {

    @JvmStatic
    fun resolve(map: Map<*, *>, clazz: Class<*>, expression: String): String {
        // Depends only on clazz; String::class.java gives "java.lang.String".
        return clazz.name
    }
}
