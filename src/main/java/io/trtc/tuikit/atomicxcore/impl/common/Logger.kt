/*
 * Thin wrapper over android.util.Log; info, warning and error only pass their level to log.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import android.util.Log

/**
 * A module's logger. Levels: 0 info, 1 warning, 2 error. Written to android.util.Log under the
 * module's tag, each line prefixed with the logging class's name.
 */
class Logger(private val className: String, private val module: String) {
    fun log(level: Int, message: String) {
        val line = "[$className] $message"
        // Any level other than 0 or 1, negatives included, logs as an error; a line looks like
        // "[CallStoreImpl] message".
        when (level) {
            0 -> Log.i(module, line)
            1 -> Log.w(module, line)
            else -> Log.e(module, line)
        }
    }

    fun info(message: String) = log(0, message)

    fun warning(message: String) = log(1, message)

    fun error(message: String) = log(2, message)
}
