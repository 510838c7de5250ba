// Stand-in for the chat SDK (in-memory replacement): creating, sending and reading the logged-in
// user's messages on the in-memory ChatServer. Callbacks and listeners run at once on the
// calling thread.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners of a message from another user that reached the logged-in user. */
    void deliver(V2TIMMessage msg) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self != null && !msg.isSelf() && ChatServer.reaches(msg, self)) {
            for (V2TIMAdvancedMsgListener listener : listeners) {
                listener.onRecvNewMessage(msg);
            }
        }
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, String extension) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data, description, extension));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath));
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, new V2TIMSoundElem(soundPath, duration));
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        // The type argument is ignored here; in the real SDK it names the video file's format,
        // such as mp4.
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO,
                new V2TIMVideoElem(videoFilePath, snapshotPath, duration));
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, new V2TIMFileElem(filePath, fileName));
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FACE, new V2TIMFaceElem(index, data));
    }

    /** A new message with the same content, to send elsewhere. */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        return new V2TIMMessage(message.elemType, message.elem);
    }

    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList,
            String compatibleText) {
        // compatibleText is dropped here; the real SDK keeps it as the text shown by clients that
        // cannot open a merged message.
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_MERGER,
                new V2TIMMergerElem(new ArrayList<>(messageList), title, abstractList));
    }

    /**
     * Sends as the logged-in user to a user (receiver) or a group (groupID), with the option's
     * priority, online-only flag and push info; an online-only message is delivered but not kept.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, V2TIMSendMessageOption option,
            V2TIMValueCallback<V2TIMMessage> callback) {
        // The callback is a plain value callback, so no upload progress is ever reported, unlike
        // the real SDK's send callback.
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            callback.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        boolean keep = true;
        if (option != null) {
            message.priority = option.getPriority();
            message.offlinePushInfo = option.getPushInfo();
            keep = !option.isOnlineUserOnly();
        }
        try {
            ChatServer.store(self, receiver, groupID, message, keep);
        } catch (ChatServer.SendException e) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            callback.onError(e.code, e.getMessage());
            return null;
        }
        callback.onSuccess(message);
        V2TIMManager.getConversationManager().changed();
        return message.msgID;
    }

    /** A page of the conversation with option's user or group, as V2TIMMessageListGetOption says. */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        boolean older = option.getType == V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG;
        List<V2TIMMessage> page = new ArrayList<>();
        synchronized (ChatServer.class) {
            List<V2TIMMessage> all = new ArrayList<>(ChatServer.messages);
            if (older) {
                Collections.reverse(all);
            }
            for (V2TIMMessage msg : all) {
                if (page.size() >= option.count) {
                    break;
                }
                boolean beyond = option.lastMsg == null
                        || (older ? msg.seq < option.lastMsg.seq : msg.seq > option.lastMsg.seq);
                boolean typed = option.messageTypeList == null || option.messageTypeList.isEmpty()
                        || option.messageTypeList.contains(msg.elemType);
                if (beyond && typed && ChatServer.inConversation(msg, self, option.userID, option.groupID)) {
                    page.add(msg);
                }
            }
        }
        callback.onSuccess(page);
    }

    /** The messages with these IDs that the logged-in user can see, in the order asked. */
    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMMessage> found = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (String id : messageIDList) {
                for (V2TIMMessage msg : ChatServer.messages) {
                    if (msg.msgID.equals(id) && self != null && !msg.deletedBy.contains(self)
                            && ChatServer.reaches(msg, self)) {
                        found.add(msg);
                    }
                }
            }
        }
        callback.onSuccess(found);
    }

    /** Deletes the messages for the logged-in user only. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        synchronized (ChatServer.class) {
            for (V2TIMMessage msg : messages) {
                msg.deletedBy.add(self);
            }
        }
        callback.onSuccess();
    }

    /** Sends read receipts for others' messages that asked for them. */
    public void sendMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMCallback callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        synchronized (ChatServer.class) {
            for (V2TIMMessage msg : messageList) {
                if (!msg.isSelf() && msg.needReadReceipt) {
                    msg.receiptFrom.add(self);
                    msg.readBy.add(self);
                }
            }
        }
        callback.onSuccess();
    }

    /** How far each message has been read: by the peer, or by how many of the group's other members. */
    public void getMessageReadReceipts(List<V2TIMMessage> messageList,
            V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        List<V2TIMMessageReceipt> receipts = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (V2TIMMessage msg : messageList) {
                long read = msg.receiptFrom.size();
                long unread = 0;
                if (msg.groupID != null) {
                    ChatServer.Group group = ChatServer.groups.get(msg.groupID);
                    unread = group == null ? 0 : Math.max(0, group.members.size() - 1 - read);
                }
                receipts.add(new V2TIMMessageReceipt(msg.msgID, msg.isPeerRead(), read, unread));
            }
        }
        callback.onSuccess(receipts);
    }

    /** Pins or unpins a message of a group that the logged-in user is in. */
    public void pinGroupMessage(String groupID, V2TIMMessage message, boolean isPinned, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        synchronized (ChatServer.class) {
            ChatServer.Group group = ChatServer.groups.get(groupID);
            if (group == null || self == null || !group.members.containsKey(self)) {
                callback.onError(ChatServer.ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
                return;
            }
            group.pinnedMsgIDs.remove(message.msgID);
            if (isPinned) {
                group.pinnedMsgIDs.add(message.msgID);
            }
        }
        callback.onSuccess();
    }

    /** The group's pinned messages, in the order they were pinned. */
    public void getPinnedMessageList(String groupID, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> pinned = new ArrayList<>();
        synchronized (ChatServer.class) {
            ChatServer.Group group = ChatServer.groups.get(groupID);
            if (group == null) {
                callback.onError(ChatServer.ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
                return;
            }
            for (String id : group.pinnedMsgIDs) {
                for (V2TIMMessage msg : ChatServer.messages) {
                    if (msg.msgID.equals(id)) {
                        pinned.add(msg);
                    }
                }
            }
        }
        callback.onSuccess(pinned);
    }

    /**
     * A page of a group message's members, other than its sender, that have sent a read receipt
     * for it (filter READ) or not (UNREAD); nextSeq is the position to go on from.
     */
    public void getGroupMessageReadMemberList(V2TIMMessage message, int filter, long nextSeq, int count,
            V2TIMValueCallback<V2TIMGroupMessageReadMemberList> callback) {
        List<V2TIMGroupMemberInfo> matching = new ArrayList<>();
        synchronized (ChatServer.class) {
            ChatServer.Group group = message.groupID == null ? null : ChatServer.groups.get(message.groupID);
            if (group == null) {
                callback.onError(ChatServer.ERR_GROUP_NOT_FOUND, "not a group message");
                return;
            }
            boolean read = filter == V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_READ;
            for (String userID : group.members.keySet()) {
                if (!userID.equals(message.sender) && message.receiptFrom.contains(userID) == read) {
                    matching.add(ChatServer.memberInfo(group.groupID, userID));
                }
            }
        }
        int from = (int) Math.min(nextSeq, matching.size());
        int to = Math.min(from + count, matching.size());
        callback.onSuccess(new V2TIMGroupMessageReadMemberList(
                new ArrayList<>(matching.subList(from, to)), to, to >= matching.size()));
    }

    public void addMessageReaction(V2TIMMessage message, String reactionID, V2TIMCallback callback) {
        changeReaction(message, reactionID, true, callback);
    }

    public void removeMessageReaction(V2TIMMessage message, String reactionID, V2TIMCallback callback) {
        changeReaction(message, reactionID, false, callback);
    }

    private void changeReaction(V2TIMMessage message, String reactionID, boolean add, V2TIMCallback callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        synchronized (ChatServer.class) {
            Set<String> users = message.reactions.computeIfAbsent(reactionID, id -> new LinkedHashSet<>());
            if (add) {
                users.add(self);
            } else {
                users.remove(self);
                if (users.isEmpty()) {
                    message.reactions.remove(reactionID);
                }
            }
        }
        callback.onSuccess();
    }

    /** A page of the users of one reaction, from position nextSeq. */
    public void getAllUserListOfMessageReaction(V2TIMMessage message, String reactionID, int nextSeq, int count,
            V2TIMValueCallback<V2TIMMessageReactionUserResult> callback) {
        List<V2TIMUserFullInfo> users = new ArrayList<>();
        synchronized (ChatServer.class) {
            Set<String> ids = message.reactions.get(reactionID);
            if (ids != null) {
                for (String id : ids) {
                    users.add(ChatServer.userInfo(id));
                }
            }
        }
        int from = Math.min(nextSeq, users.size());
        int to = Math.min(from + count, users.size());
        callback.onSuccess(new V2TIMMessageReactionUserResult(new ArrayList<>(users.subList(from, to)), to,
                to >= users.size()));
    }

    /** Revokes a message of the logged-in user's own. */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        // Unlike the real SDK, this stub sets no time limit on revoking and tells no receiver's
        // listener; it only marks the message locally.
        if (!message.isSelf()) {
            callback.onError(ChatServer.ERR_INVALID_PARAMETERS, "only the sender can revoke a message");
            return;
        }
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        callback.onSuccess();
    }

    public void setMessageExtensions(V2TIMMessage message, List<V2TIMMessageExtension> extensions,
            V2TIMCallback callback) {
        // There is no check here that the message was sent with extensions enabled, which the real
        // SDK needs before it sets them.
        synchronized (ChatServer.class) {
            for (V2TIMMessageExtension extension : extensions) {
                message.extensions.put(extension.getExtensionKey(), extension.getExtensionValue());
            }
        }
        callback.onSuccess();
    }

    /** Deletes the extensions with these keys; null keys delete them all. */
    public void deleteMessageExtensions(V2TIMMessage message, List<String> keys, V2TIMCallback callback) {
        synchronized (ChatServer.class) {
            if (keys == null) {
                message.extensions.clear();
            } else {
                message.extensions.keySet().removeAll(keys);
            }
        }
        callback.onSuccess();
    }

    /**
     * Translation is a service that can't be had here: this plain stand-in answers each text with
     * itself, marked with the target language.
     */
    public void translateText(List<String> sourceTextList, String sourceLanguage, String targetLanguage,
            V2TIMValueCallback<HashMap<String, String>> callback) {
        HashMap<String, String> result = new HashMap<>();
        for (String text : sourceTextList) {
            result.put(text, "[" + targetLanguage + "] " + text);
        }
        callback.onSuccess(result);
    }

    /** The logged-in user's text messages that contain the keyword, the newest first. */
    public void searchCloudMessages(String keyword, int cursor, int count,
            V2TIMValueCallback<V2TIMSearchResult<V2TIMMessage>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMMessage> visible = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (V2TIMMessage msg : ChatServer.messages) {
                if (self != null && msg.getTextElem() != null && !msg.deletedBy.contains(self) && ChatServer.reaches(msg, self)) {
                    visible.add(0, msg);
                }
            }
        }
        ChatServer.search(keyword, cursor, count, visible, m -> new String[] {m.getTextElem().getText()}, callback);
    }
}
