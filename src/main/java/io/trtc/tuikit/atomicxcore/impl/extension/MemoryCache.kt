/*
 * An LruCache with a capacity of maxMemory / 1024 / 8 KB. With a 256 MB heap that is 32768 KB, and
 * each entry counts as its own sizeInKb.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.util.LruCache

/**
 * Decoded images and GIF bytes keyed by ImageCache.hashKey, weighed in KB by
 * ImageCacheValue.sizeInKb, up to an eighth of the heap.
 */
internal class MemoryCache : LruCache<String, ImageCacheValue>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
  override fun sizeOf(key: String, value: ImageCacheValue): Int = value.sizeInKb()
}
