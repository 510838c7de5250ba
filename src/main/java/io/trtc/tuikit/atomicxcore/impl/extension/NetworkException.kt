/*
 * Wraps any cause as an image load error, reusing its message.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

internal class NetworkException(origin: Throwable) : ImageLoadException("Network error: ${origin.message}", origin)
