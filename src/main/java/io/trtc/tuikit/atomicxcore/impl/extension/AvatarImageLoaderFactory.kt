/*
 * Acts as the initializer that AvatarImageLoader.instance passes to lazy; it is a function object
 * that builds a loader each time it is invoked.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

/**
 * Every call creates a new AvatarImageLoader, so no instance is shared.
 */
internal object AvatarImageLoaderFactory : () -> AvatarImageLoader {
  override fun invoke(): AvatarImageLoader = AvatarImageLoader()
}
