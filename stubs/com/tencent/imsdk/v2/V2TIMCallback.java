// Stand-in for the chat SDK (in-memory replacement): a call's completion without a value.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
