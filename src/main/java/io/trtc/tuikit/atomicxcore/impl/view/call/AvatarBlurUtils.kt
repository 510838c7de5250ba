/*
 * Turns an avatar into a blurred, tinted background for an ImageView, from either a Drawable or an
 * image file path. Both entry points get a Bitmap, shrink it to 384x384, box-blur it and overlay a
 * fixed tint. A missing image, a failed decode or an exception instead leaves the current image
 * and applies the same tint alone.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.io.File

internal object AvatarBlurUtils {

    /**
     * Drawables that are not bitmaps are rendered by drawableToBitmap, which returns null on
     * failure, so that case falls back to the plain tint.
     */
    fun setBlurredDrawable(imageView: ImageView, drawable: Drawable?) {
        if (drawable == null) {
            imageView.setColorFilter(-2145245650)
            return
        }
        try {
            val bitmap = drawableToBitmap(drawable)
            if (bitmap != null) {
                val blurred = blurBitmap(bitmap, 25)
                imageView.setImageBitmap(blurred)
                // OVERLAY blends the tint with the blurred picture, while the fallback branches
                // use setColorFilter's default mode.
                imageView.setColorFilter(-2145245650, PorterDuff.Mode.OVERLAY)
            } else {
                imageView.setColorFilter(-2145245650)
            }
        } catch (_: Exception) {
            imageView.setColorFilter(-2145245650)
        }
    }

    fun setBlurredAvatarFromPath(imageView: ImageView, avatarPath: String) {
        try {
            // Only absolute paths are read, and anything else gets just the tint.
            if (!avatarPath.startsWith("/")) {
                imageView.setColorFilter(-2145245650)
                return
            }
            val file = File(avatarPath)
            // A missing file, a directory, or a file that decodeFile cannot read (it returns null)
            // falls through to the tint-only branch.
            val bitmap: Bitmap? = if (file.exists() && file.isFile) {
                BitmapFactory.decodeFile(file.absolutePath)
            } else {
                null
            }
            if (bitmap != null) {
                val blurred = blurBitmap(bitmap, 25)
                imageView.setImageBitmap(blurred)
                imageView.setColorFilter(-2145245650, PorterDuff.Mode.OVERLAY)
            } else {
                imageView.setColorFilter(-2145245650)
            }
        } catch (_: Exception) {
            imageView.setColorFilter(-2145245650)
        }
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // Drawables with no intrinsic size report a non-positive value, so a 128x128 canvas is
        // used. runCatching turns allocation or draw failures into null.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 128
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 128
        return runCatching {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }.getOrNull()
    }

    /**
     * Scales to a fixed 384x384 (48 * 8) whatever the aspect ratio, which bounds the loop cost. It
     * then averages along rows and then along columns over 2r+1 samples. Example: radius 25 clamps
     * to 16, so each pixel averages 33 samples, and at x = 0 the clamped index repeats the edge
     * pixel 17 times.
     */
    private fun blurBitmap(bitmap: Bitmap, radius: Int): Bitmap {
        val scale = 48
        var scaledBitmap = Bitmap.createScaledBitmap(bitmap, scale * 8, scale * 8, true)
        val r = radius.coerceIn(1, 16)
        if (r > 0) {
            val width = scaledBitmap.width
            val height = scaledBitmap.height
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val pixels = IntArray(width * height)
            // The row pass writes its averages back into this array, and the column pass reads
            // them from here and writes into result.
            scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    var rSum = 0; var gSum = 0; var bSum = 0; var count = 0
                    for (dx in -r..r) {
                        val sx = (x + dx).coerceIn(0, width - 1)
                        val color = pixels[y * width + sx]
                        rSum += (color shr 16) and 0xFF
                        gSum += (color shr 8) and 0xFF
                        bSum += color and 0xFF
                        count++
                    }
                    if (count > 0) {
                        // Alpha is forced to 0xFF, so transparent areas of the avatar become
                        // opaque.
                        pixels[y * width + x] =
                            (0xFF shl 24) or
                                ((rSum / count) shl 16) or
                                ((gSum / count) shl 8) or
                                (bSum / count)
                    }
                }
            }
            for (x in 0 until width) {
                for (y in 0 until height) {
                    var rSum = 0; var gSum = 0; var bSum = 0; var count = 0
                    for (dy in -r..r) {
                        val sy = (y + dy).coerceIn(0, height - 1)
                        val color = pixels[sy * width + x]
                        rSum += (color shr 16) and 0xFF
                        gSum += (color shr 8) and 0xFF
                        bSum += color and 0xFF
                        count++
                    }
                    if (count > 0) {
                        result.setPixel(x, y,
                            (0xFF shl 24) or
                                ((rSum / count) shl 16) or
                                ((gSum / count) shl 8) or
                                (bSum / count)
                        )
                    }
                }
            }
            return result
        }
        return scaledBitmap
    }
}
