/*
 * Resumes a coroutine with the map the IM SDK returns, or with an SDK error wrapped as a
 * GroupOperationError.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError;
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer;

import java.util.Map;

import kotlin.collections.MapsKt;

import kotlinx.coroutines.CancellableContinuation;

/**
 * The map is raw-typed and forwarded without inspecting its keys or values.
 */
public final class GroupMapCallback implements V2TIMValueCallback<Map> {

    public final CancellableContinuation continuation;

    public GroupMapCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int code, String message) {
        GroupOperationError groupOperationError = new GroupOperationError(code, message);
        ContinuationResumer.resumeWithFailure(groupOperationError, this.continuation);
    }

    @Override
    public void onSuccess(Map map) {
        // A null map is replaced by an empty map, so awaiting code always receives a non-null map.
        this.continuation.resumeWith(map != null ? map : MapsKt.emptyMap());
    }

}
