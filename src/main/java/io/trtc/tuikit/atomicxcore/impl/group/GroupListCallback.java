/*
 * Resumes a coroutine with the list the IM SDK returns, or with an SDK error wrapped as a
 * GroupOperationError.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.CancellableContinuation;

/**
 * The list is raw-typed and passed on without any check of its elements.
 */
public final class GroupListCallback implements V2TIMValueCallback<List> {

    public final CancellableContinuation continuation;

    public GroupListCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int code, String message) {
        GroupOperationError groupOperationError = new GroupOperationError(code, message);
        ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
    }

    @Override
    public void onSuccess(List list) {
        // A null list becomes an empty list, so the resumed value is never null.
        this.continuation.resumeWith(list != null ? list : CollectionsKt.emptyList());
    }

}
