/*
 * The system delivers these calls once the instance is registered as component callbacks. Each
 * call shrinks only ImageCache's memoryCache.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/**
 * Empties the image cache's memory tier once the app is in the background or memory is low, and
 * halves it on lighter trim requests. The disk tier is left alone.
 */
internal class MemoryTrimCallbacks(private val imageCache: ImageCache) : ComponentCallbacks2 {

  override fun onTrimMemory(level: Int) {
    val memoryCache = imageCache.memoryCache
    // Levels at or above TRIM_MEMORY_BACKGROUND empty the cache. Lower levels trim it to half its
    // maximum, so a 32768 KB cache drops to 16384 KB.
    if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
      memoryCache.evictAll()
    } else {
      memoryCache.trimToSize(memoryCache.maxSize() / 2)
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onLowMemory() {
    imageCache.memoryCache.evictAll()
  }

  override fun onConfigurationChanged(newConfig: Configuration) = Unit
}
