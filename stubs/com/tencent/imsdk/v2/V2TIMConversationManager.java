// Stand-in for the chat SDK (in-memory replacement): the logged-in user's conversations, made from
// the messages that the ChatServer keeps, and its conversation groups.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    public void addConversationListener(V2TIMConversationListener listener) {
        listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    void changed() {
        for (V2TIMConversationListener listener : listeners) {
            listener.onConversationChanged();
        }
    }

    /** The logged-in user's conversations, the latest message first. */
    private static List<V2TIMConversation> conversations(String self) {
        Map<String, V2TIMConversation> byID = new LinkedHashMap<>();
        synchronized (ChatServer.class) {
            List<V2TIMMessage> newestFirst = new ArrayList<>(ChatServer.messages);
            Collections.reverse(newestFirst);
            for (V2TIMMessage msg : newestFirst) {
                if (msg.deletedBy.contains(self) || !ChatServer.reaches(msg, self)) {
                    continue;
                }
                String peer = msg.groupID != null ? null : (self.equals(msg.sender) ? msg.receiver : msg.sender);
                String id = peer == null ? "group_" + msg.groupID : "c2c_" + peer;
                V2TIMConversation conversation = byID.get(id);
                if (conversation == null) {
                    conversation = new V2TIMConversation();
                    conversation.conversationID = id;
                    conversation.type = peer == null ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C;
                    conversation.userID = peer;
                    conversation.groupID = msg.groupID;
                    ChatServer.Group group = peer == null ? ChatServer.groups.get(msg.groupID) : null;
                    conversation.showName = peer == null ? (group == null ? msg.groupID : group.name) : ChatServer.user(peer).nickName;
                    conversation.faceUrl = peer == null ? null : ChatServer.user(peer).faceUrl;
                    conversation.lastMessage = msg;
                    for (Map.Entry<String, Set<String>> folder : ChatServer.user(self).conversationGroups.entrySet()) {
                        if (folder.getValue().contains(id)) {
                            conversation.conversationGroupList.add(folder.getKey());
                        }
                    }
                    byID.put(id, conversation);
                }
                if (!msg.isSelf() && !msg.readBy.contains(self)) {
                    conversation.unreadCount++;
                }
            }
        }
        return new ArrayList<>(byID.values());
    }

    /** A page of the conversation list, from position nextSeq. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        List<V2TIMConversation> all = conversations(self);
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(from + count, all.size());
        callback.onSuccess(new V2TIMConversationResult(to, to >= all.size(), new ArrayList<>(all.subList(from, to))));
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        long total = 0;
        for (V2TIMConversation conversation : conversations(self)) {
            total += conversation.unreadCount;
        }
        callback.onSuccess(total);
    }

    /** Marks every message of the conversation ("c2c_" user or "group_" group ID) read by the logged-in user. */
    public void cleanConversationUnreadMessageCount(String conversationID, long cleanTimestamp, long cleanSequence,
            V2TIMCallback callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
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
        changed();
    }

    /** The names of the logged-in user's conversation groups. */
    public void getConversationGroupList(V2TIMValueCallback<List<String>> callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        synchronized (ChatServer.class) {
            callback.onSuccess(new ArrayList<>(ChatServer.user(self).conversationGroups.keySet()));
        }
    }

    public void createConversationGroup(String groupName, List<String> conversationIDList, V2TIMCallback callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        synchronized (ChatServer.class) {
            ChatServer.user(self).conversationGroups.put(groupName, new LinkedHashSet<>(conversationIDList));
        }
        callback.onSuccess();
        for (V2TIMConversationListener listener : listeners) {
            listener.onConversationGroupChanged();
        }
    }
}
