/*
 * Applies a drawable loaded from the cache to the weakly held view for the key; a null result is
 * ignored, leaving the view unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.lang.ref.WeakReference

internal class MemoryCacheStoreCallback(
  private val loader: AvatarImageLoader,
  private val targetRef: WeakReference<ImageView>,
  private val key: String,
) : (Drawable?) -> Unit {

  override fun invoke(drawable: Drawable?) {
    if (drawable != null) {
      loader.applyDrawable(targetRef, key, drawable)
    }
  }
}
