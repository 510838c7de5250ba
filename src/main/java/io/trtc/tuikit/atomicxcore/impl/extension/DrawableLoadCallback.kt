/*
 * Handles a cache lookup for a view. A drawable is shown at once and its file path reported, while
 * a miss shows the optional placeholder and starts a network download whose result flows through
 * DownloadResultHandler.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.io.File
import java.lang.ref.WeakReference

internal class DrawableLoadCallback(
  private val loader: AvatarImageLoader,
  private val targetRef: WeakReference<ImageView>,
  private val key: String,
  private val cache: ImageCache,
  private val onCached: ((String) -> Unit)?,
  private val placeholder: Drawable?,
) : (Drawable?) -> Unit {

  override fun invoke(drawable: Drawable?) {
    if (drawable != null) {
      loader.applyDrawable(targetRef, key, drawable)
      val path = File(cache.cacheDir, ImageCache.hashKey(key) + ".axcache").absolutePath
      if (File(path).exists()) {
        onCached?.invoke(path)
      }
    } else {
      // Not cached: show the placeholder and fetch from the network.
      if (placeholder != null) {
        loader.applyDrawable(targetRef, key, placeholder)
      }
      // The 15000 ms timeout applies to connect and read separately, and 2 retries allow up to
      // three attempts.
      ImageDownloader.instance.download(key, 15000L, 2, DownloadResultHandler(cache, key, loader, onCached, targetRef))
    }
  }
}
