/*
 * Turns the IM SDK's success and error callbacks for a call with no payload into coroutine
 * resumption: Unit on success, or a GroupOperationError carrying the SDK code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

public final class GroupVoidCallback implements V2TIMCallback {

    /**
     * The continuation belongs to the suspended caller and is resumed exactly once here.
     */
    public final CancellableContinuation continuation;

    public GroupVoidCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int code, String message) {
        GroupOperationError groupOperationError = new GroupOperationError(code, message);
        ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
    }

    @Override
    public void onSuccess() {
        this.continuation.resumeWith(Unit.INSTANCE);
    }

}
