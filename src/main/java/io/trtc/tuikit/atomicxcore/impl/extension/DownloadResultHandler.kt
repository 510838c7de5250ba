/*
 * Receives a download result. On success it stores the bytes under the key and, once they are
 * stored, runs DiskCacheReadTask to show and report them; failures are only logged.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.widget.ImageView
import java.lang.ref.WeakReference

internal class DownloadResultHandler(
  private val cache: ImageCache,
  private val key: String,
  private val loader: AvatarImageLoader,
  private val onCached: ((String) -> Unit)?,
  private val targetRef: WeakReference<ImageView>,
) : (ImageResult) -> Unit {

  override fun invoke(result: ImageResult) {
    // Any other result type falls through with no action.
    if (result is ImageResult.Success) {
      cache.store(result.data, key, DiskCacheReadTask(cache, key, onCached, loader, targetRef))
    } else if (result is ImageResult.Failure) {
      loader.logger.log(0, "load failed for $key: ${result.error.message}")
    }
  }
}
