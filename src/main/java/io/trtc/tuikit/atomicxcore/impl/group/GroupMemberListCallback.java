/*
 * Turns the IM SDK's list of full group-member records into a list built by
 * GroupMemberStoreImpl.convert, and resumes a coroutine with it. An SDK error instead resumes the
 * coroutine with a GroupOperationError.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.CancellableContinuation;

/**
 * The store reference is kept alongside the continuation, but conversion goes through the static
 * convert method.
 */
public final class GroupMemberListCallback implements V2TIMValueCallback<List> {

    public final CancellableContinuation continuation;

    public final GroupMemberStoreImpl store;

    public GroupMemberListCallback(CancellableContinuation continuation, GroupMemberStoreImpl store) {
        this.continuation = continuation;
        this.store = store;
    }

    @Override
    public void onError(int code, String message) {
        GroupOperationError groupOperationError = new GroupOperationError(code, message);
        ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
    }

    @Override
    public void onSuccess(List fullList) {
        // The output keeps the SDK's order and has exactly one converted entry per input element.
        List converted = new ArrayList();
        if (fullList != null) {
            Iterator it = fullList.iterator();

            while(it.hasNext()) {
                // Each element is cast to V2TIMGroupMemberFullInfo, so any other element type
                // throws ClassCastException.
                V2TIMGroupMemberFullInfo item = (V2TIMGroupMemberFullInfo)it.next();
                converted.add(GroupMemberStoreImpl.convert(item));
            }
        } else {
            // A null SDK list resumes the coroutine with an empty list rather than null.
            converted = CollectionsKt.emptyList();
        }

        this.continuation.resumeWith(converted);
    }

}
