/*
 * Connects a suspended coroutine to an IM SDK call that returns nothing: onSuccess resumes it, and
 * onError resumes it with a failure.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Continuation-based success/error bridge for IM operations that
 * return no payload. Resumes with [Unit.INSTANCE] on success.
 */
public final class UnitContinuationCallback implements V2TIMCallback {

    /**
     * Set once in the constructor; each instance should be handed to a single SDK call, because
     * the continuation can only be resumed once.
     */
    public final CancellableContinuation continuation;

    public UnitContinuationCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int code, String message) {
        GroupOperationError groupOperationError = new GroupOperationError(code, message);
        // The failure is passed to ContinuationResumer as a GroupOperationError built from the raw
        // SDK code and message, so callers can tell SDK errors apart by their code.
        ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
    }

    @Override
    public void onSuccess() {
        this.continuation.resumeWith(Unit.INSTANCE);
    }

}
