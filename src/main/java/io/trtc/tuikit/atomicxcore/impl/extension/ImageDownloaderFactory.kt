package io.trtc.tuikit.atomicxcore.impl.extension

object LazyObjectFactory {
    /**
     * Each invocation builds a new ImageDownloader; nothing is shared.
     */
    internal val instance: () -> ImageDownloader = { ImageDownloader() }
}
