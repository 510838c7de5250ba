/*
 * Resumes a coroutine with the group info from the first entry of an IM SDK group-info query.
 * Success requires that this first entry exists, has result code 0 and carries non-null group
 * info. Any other outcome resumes with a GroupOperationError.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Any results after the first in the list are ignored.
 */
public final class GroupInfoCallback implements V2TIMValueCallback<List<V2TIMGroupInfoResult>> {

    public final CancellableContinuation continuation;

    public GroupInfoCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int code, String message) {
        GroupOperationError groupOperationError = new GroupOperationError(code, message);
        ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
    }

    @Override
    public void onSuccess(List<V2TIMGroupInfoResult> list) {
        // Treats a null list and an empty list the same way: there is no first entry.
        V2TIMGroupInfoResult first = list != null ? CollectionsKt.firstOrNull(list) : null;
        // A non-zero result code fails the call even when group info is present.
        if (first != null && first.getResultCode() == 0 && first.getGroupInfo() != null) {
            this.continuation.resumeWith(first.getGroupInfo());
        } else {
            // With no first entry, the error code is -1 and the message is "No group info
            // returned". With a failing first entry, that entry's code and message are used, with
            // the fixed text standing in for a null message.
            int code = first != null ? first.getResultCode() : -1;
            String message = first != null ? first.getResultMessage() : null;
            if (message == null) {
                message = "No group info returned";
            }
            GroupOperationError groupOperationError = new GroupOperationError(code, message);
            ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
        }
    }

}
