package io.trtc.tuikit.atomicxcore.impl.extension;

/** Raised when a load task is cancelled. */
public final class TaskCancelledException extends ImageLoadException {

    /**
     * Shared instance. Its stack trace is the one captured when it was first created.
     */
    public static final TaskCancelledException INSTANCE = new TaskCancelledException();

    public TaskCancelledException() {
        super("Task cancelled");
    }

}
