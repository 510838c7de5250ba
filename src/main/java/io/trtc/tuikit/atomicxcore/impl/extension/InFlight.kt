/*
 * Holds the callbacks waiting on one request, its future, and a cancelled flag.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import java.util.concurrent.Future

internal data class InFlight(val callbacks: MutableList<(ImageResult) -> Unit>, @Volatile var future: Future<*>? = null, @Volatile var cancelled: Boolean = false)
