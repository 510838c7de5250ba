/*
 * Animates a GIF Movie as a Drawable. Each draw picks the frame from the uptime elapsed since
 * creation and requests another draw at once, so frames keep coming while the drawable is shown.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View

/**
 * Plays a GIF [Movie] scaled to the bounds. Each draw shows the frame for the time since creation
 * and invalidates [view], or the drawable's callback when no view is given, to draw the next one.
 */
internal class GifDrawable(private val movie: Movie, private val view: View? = null) : Drawable() {

  private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
  private val start = SystemClock.uptimeMillis()

  override fun draw(canvas: Canvas) {
    val duration = movie.duration()
    // Elapsed time wraps by the movie's length: 2500 ms into a 1000 ms GIF shows the 500 ms frame.
    // A zero duration stays on frame 0 and avoids division by zero.
    movie.setTime(if (duration > 0) ((SystemClock.uptimeMillis() - start) % duration).toInt() else 0)
    canvas.save()
    canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
    if (movie.width() > 0 && movie.height() > 0) {
      // Each axis is scaled separately, so the GIF stretches to fill the bounds without keeping
      // its aspect ratio. A movie with zero size is drawn unscaled.
      canvas.scale(bounds.width().toFloat() / movie.width(), bounds.height().toFloat() / movie.height())
    }
    movie.draw(canvas, 0f, 0f, paint)
    canvas.restore()
    if (view != null) view.invalidate() else invalidateSelf()
  }

  override fun getIntrinsicWidth(): Int = movie.width()

  override fun getIntrinsicHeight(): Int = movie.height()

  override fun setAlpha(alpha: Int) {
    paint.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    paint.colorFilter = colorFilter
  }

  @Deprecated("Deprecated in Java")
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
