package io.trtc.tuikit.atomicxcore.impl.extension;

/** Raised when the requested URL is invalid. */
public final class InvalidUrlException extends ImageLoadException {

    /**
     * Shared instance. Its stack trace is the one captured when it was first created.
     */
    public static final InvalidUrlException INSTANCE = new InvalidUrlException();

    public InvalidUrlException() {
        super("Invalid URL");
    }

}
