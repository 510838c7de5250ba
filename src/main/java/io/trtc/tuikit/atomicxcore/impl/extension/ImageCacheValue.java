/*
 * Holds one cached image either as raw bytes or as a decoded BitmapDrawable, never both, and
 * estimates its memory cost in whole kilobytes.
 */
package io.trtc.tuikit.atomicxcore.impl.extension;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import kotlin.ranges.RangesKt;

/**
 * 缓存条目，包装原始字节或已解码的 Drawable。
 *
 * 通过 [sizeInKb] 提供以 KB 为单位的内存估算（至少为 1）。
 */
public final class ImageCacheValue {

    public final Drawable drawable;

    public final byte[] bytes;

    /**
     * Records which constructor was used; it is true even when a null byte array was passed in.
     */
    public final boolean hasBytes;

    public ImageCacheValue(BitmapDrawable drawable) {
        this.drawable = drawable;
        this.bytes = null;
        this.hasBytes = false;
    }

    public ImageCacheValue(byte[] bytes) {
        this.drawable = null;
        this.bytes = bytes;
        this.hasBytes = true;
    }

    public final int sizeInKb() {
        byte[] byteArray = this.bytes;
        if (byteArray != null) {
            // Integer division rounds down, and the result is raised to at least 1: 500 bytes
            // gives 0, which becomes 1, and 2048 bytes gives 2.
            return RangesKt.coerceAtLeast(byteArray.length / 1024, 1);
        }
        Drawable d = this.drawable;
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            // The estimate uses the decoded bitmap's pixel byte count, not the size of the encoded
            // source.
            return RangesKt.coerceAtLeast(bitmap.getByteCount() / 1024, 1);
        }
        // Reached when there are no bytes and no bitmap drawable, for example when bytes was null,
        // so every entry costs at least 1 KB.
        return 1;
    }

}
