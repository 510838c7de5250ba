/*
 * Signals that an image request timed out, using the fixed message "Request timeout".
 */
package io.trtc.tuikit.atomicxcore.impl.extension;

/** Raised when a request times out. */
public final class RequestTimeoutException extends ImageLoadException {

    /**
     * A shared, preallocated instance that callers can throw instead of allocating a new one,
     * although its stack trace is fixed when the class loads.
     */
    public static final RequestTimeoutException INSTANCE = new RequestTimeoutException();

    public RequestTimeoutException() {
        super("Request timeout");
    }

}
