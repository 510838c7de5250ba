package io.trtc.tuikit.atomicxcore.api.ai

import io.trtc.tuikit.atomicxcore.impl.common.Logger

/**
 * Appends a class name and a suffix to a builder and returns the built string.
 */
object ClassNameAppender {

    @JvmStatic
    fun append(clazz: Class<*>, builder: StringBuilder, suffix: String, logger: Logger, paramName: String): String {
        builder.append(clazz.name)
        builder.append(suffix)
        // The result includes any text already in the builder, not just this class name.
        return builder.toString()
    }
}
