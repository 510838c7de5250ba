/*
 * Bridges the IM SDK's add-members callback to a suspended coroutine. An SDK error, or any member
 * result in the list that is not a success, resumes the continuation with a GroupOperationError.
 * Otherwise it resumes with Unit.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

/**
 * The continuation must be resumed exactly once, and each callback path here resumes it exactly
 * once.
 */
public final class AddGroupMembersCallback implements V2TIMValueCallback<List> {

    public final CancellableContinuation continuation;

    public AddGroupMembersCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int code, String message) {
        GroupOperationError groupOperationError = new GroupOperationError(code, message);
        // The SDK's code and message are passed into the error unchanged.
        ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
    }

    @Override
    public void onSuccess(List results) {
        // The first member whose result is not OPERATION_RESULT_SUCC counts as a failure.
        V2TIMGroupMemberOperationResult failed = null;
        // A null result list is treated as full success, and so is an empty list.
        if (results != null) {
            Iterator it = results.iterator();

            while(it.hasNext()) {
                Object element = it.next();
                // Every element is cast to V2TIMGroupMemberOperationResult, so any other element
                // type throws ClassCastException.
                if (((V2TIMGroupMemberOperationResult)element).getResult() != V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC) {
                    failed = (V2TIMGroupMemberOperationResult)element;
                    break;
                }
            }
        }

        if (failed != null) {
            // The failing member's result code becomes the error code; the SDK gives no message
            // per member, so a fixed one is used.
            GroupOperationError groupOperationError = new GroupOperationError(failed.getResult(), "Add group member failed");
            ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
        } else {
            // Unit is passed as the plain success value of the Kotlin Result.
            this.continuation.resumeWith(Unit.INSTANCE);
        }
    }

}
