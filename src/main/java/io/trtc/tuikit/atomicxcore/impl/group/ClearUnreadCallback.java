/*
 * Handles the SDK's reply to a request that clears the unread count for group applications. On
 * success it sets the shared store's unread count to 0 and then notifies the optional handler. On
 * error it only forwards the failure, leaving the count unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class ClearUnreadCallback implements V2TIMCallback {

    public final ApplicationUnreadState store;

    public final CompletionHandler callback;

    public ClearUnreadCallback(ApplicationUnreadState store, CompletionHandler callback) {
        this.store = store;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message) {
        CompletionHandler handler = this.callback;
        if (handler != null) {
            // A null SDK message is replaced by a fixed text, so handlers always receive a
            // non-null message.
            if (message == null) {
                message = "Clear group application unread failed";
            }
            handler.onFailure(code, message);
        }
    }

    @Override
    public void onSuccess() {
        // The count is reset even when no handler was supplied, and before onSuccess runs, so the
        // handler already sees 0.
        this.store.applicationUnreadCount.setValue(0);
        CompletionHandler handler = this.callback;
        if (handler != null) {
            handler.onSuccess();
        }
    }

}
