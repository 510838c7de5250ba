package io.trtc.tuikit.atomicxcore.impl.extension;

/** Raised when an image could not be decoded. */
public final class ImageDecodeException extends ImageLoadException {

    /**
     * Shared instance. Its stack trace is the one captured when it was first created.
     */
    public static final ImageDecodeException INSTANCE = new ImageDecodeException();

    public ImageDecodeException() {
        super("Image decode failed");
    }

}
