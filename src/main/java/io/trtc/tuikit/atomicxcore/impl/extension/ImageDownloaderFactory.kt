/*
 * Keeps construction of ImageDownloader behind one internal function value on a singleton object.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

object ImageDownloaderFactory {
    /**
     * Each invocation builds a new ImageDownloader; nothing is shared.
     */
    internal val instance: () -> ImageDownloader = { ImageDownloader() }
}
