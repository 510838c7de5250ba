// Stand-in for the chat SDK (in-memory replacement): the logged-in user's conversations.
package com.tencent.imsdk.v2;

public class V2TIMConversationManager {
    /** Marks every message of the conversation ("c2c_" user or "group_" group ID) read by the logged-in user. */
    public void cleanConversationUnreadMessageCount(String conversationID, long cleanTimestamp, long cleanSequence,
            V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            callback.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String userID = conversationID.startsWith("c2c_") ? conversationID.substring(4) : null;
        String groupID = conversationID.startsWith("group_") ? conversationID.substring(6) : null;
        synchronized (ChatServer.class) {
            for (V2TIMMessage msg : ChatServer.messages) {
                if ((userID != null || groupID != null) && ChatServer.inConversation(msg, self, userID, groupID)) {
                    msg.readBy.add(self);
                }
            }
        }
        callback.onSuccess();
    }
}
