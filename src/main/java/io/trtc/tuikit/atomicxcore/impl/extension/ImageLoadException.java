/*
 * Abstract checked-exception base for image-loading failures, carrying a message and an optional
 * cause.
 */
package io.trtc.tuikit.atomicxcore.impl.extension;

/** Base class for image loading failures. */
public abstract class ImageLoadException extends Exception {

    public ImageLoadException(String message) {
        // The single-argument form passes an explicit null cause.
        super(message, null);
    }

    public ImageLoadException(String message, Throwable cause) {
        super(message, cause);
    }

}
