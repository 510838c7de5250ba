// Stand-in for the chat SDK (in-memory replacement): what the conversation manager tells its listeners.
package com.tencent.imsdk.v2;

public abstract class V2TIMConversationListener {
    /** A conversation of the logged-in user got a message, or its unread count changed. */
    public void onConversationChanged() {
    }

    /** The logged-in user's conversation groups changed. */
    public void onConversationGroupChanged() {
    }
}
