/*
 * Shows avatars in ImageViews. load records which URL each view wants, shows an optional
 * placeholder, and asks ImageCache for the image through a DrawableLoadCallback that holds only a
 * weak reference to the view. Results come back through applyDrawable, which moves to the main
 * thread and sets the drawable only if the view still wants that URL.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Loads avatar URLs into ImageViews from the memory cache, then the disk cache, then the network.
 * Calls to load and their results belong to the main thread.
 */
internal class AvatarImageLoader {

  internal val logger = LoggerFactory.create("AvatarImageLoader", "file", "AtomicXCore-Call", "AvatarImageLoader")
  private val mainHandler = Handler(Looper.getMainLooper())
  // The URL each view was last asked to show, so a late result for an older URL is dropped.
  private val targets = WeakHashMap<ImageView, String>()

  /**
   * [defaultDrawable] shows until the image arrives and stays if it fails. [callback] receives the
   * cached file's path once the image is on disk.
   */
  fun load(url: String, imageView: ImageView, defaultDrawable: Drawable? = null, callback: ((String) -> Unit)? = null) {
    // The URL is recorded before the request starts, so a view that is reused for another user
    // drops the result for its older URL.
    targets[imageView] = url
    if (defaultDrawable != null) {
      imageView.setImageDrawable(defaultDrawable)
    }
    val cache = ImageCache.getInstance(imageView.context)
    cache.load(url, DrawableLoadCallback(this, WeakReference(imageView), url, cache, callback, defaultDrawable))
  }

  fun applyDrawable(targetRef: WeakReference<ImageView>, key: String, drawable: Drawable) {
    // Calls from other threads are reposted to the main looper, so views and the unsynchronised
    // targets map are touched only there.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post { applyDrawable(targetRef, key, drawable) }
      return
    }
    // If the view has been collected, or its key no longer matches, the drawable is silently
    // dropped.
    val view = targetRef.get() ?: return
    if (targets[view] == key) {
      view.setImageDrawable(drawable)
    }
  }

  companion object {
    /**
     * lazy uses the factory as its initializer, so a single loader is built on first access.
     */
    val instance: AvatarImageLoader by lazy(AvatarImageLoaderFactory)
  }
}
