/*
 * Runs after a downloaded image is stored. It reloads the image from the cache into the weakly
 * held view, then hands the on-disk file path to the optional callback.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.widget.ImageView
import java.io.File
import java.lang.ref.WeakReference

internal class DiskCacheReadTask(
  private val cache: ImageCache,
  private val key: String,
  private val onCached: ((String) -> Unit)?,
  private val loader: AvatarImageLoader,
  private val targetRef: WeakReference<ImageView>,
) : () -> Unit {

  override fun invoke() {
    cache.load(key, MemoryCacheStoreCallback(loader, targetRef, key))
    // Report the cached file's path once it exists on disk.
    val path = File(cache.cacheDir, ImageCache.hashKey(key) + ".axcache").absolutePath
    if (File(path).exists()) {
      onCached?.invoke(path)
    }
  }
}
