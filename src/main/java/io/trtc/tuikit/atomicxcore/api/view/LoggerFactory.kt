/*
 * create maps onto Logger(tag, module): tag fills Logger's className slot, so lines start with
 * "[tag]", and module becomes the android.util.Log tag.
 */
package io.trtc.tuikit.atomicxcore.api.view

import io.trtc.tuikit.atomicxcore.impl.common.Logger

object LoggerFactory {
    /**
     * @param className the logging class
     * @param sink where the lines go; android.util.Log carries them all
     * @param module the log tag, such as "AtomicXCore-Call"
     * @param tag the name shown on each line
     */
    @JvmStatic
    fun create(className: String, sink: String, module: String, tag: String): Logger = Logger(tag, module)
}
