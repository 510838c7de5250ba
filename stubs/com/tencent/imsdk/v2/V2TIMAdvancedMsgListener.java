// Stand-in for the chat SDK (in-memory replacement): what the message manager tells its listeners.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    /** A message from another user arrived in one of the logged-in user's conversations. */
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
