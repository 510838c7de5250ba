// Stand-in for the chat service behind the SDK: the in-memory state that the SDK replacement's
// managers read and change (users, groups, stored messages and uploaded files), and a server side
// through which an example or a test acts as another user. Not part of the real SDK.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class ChatServer {
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_FILE_NOT_FOUND = 6022;
    public static final int ERR_MESSAGE_NOT_FOUND = 6012;
    public static final int ERR_USER_NOT_FOUND = 20003;
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    public static final int ERR_NOT_GROUP_MEMBER = 10007;
    public static final int ERR_NO_PERMISSION = 10004;

    static final class User {
        final String userID;
        String nickName;
        String faceUrl;
        final Map<String, String> friendRemarks = new LinkedHashMap<>();
        /** Applications to become this user's friend: applicant to wording. */
        final Map<String, String> friendApplications = new LinkedHashMap<>();
        int unreadApplications;
        final Set<String> blackList = new LinkedHashSet<>();
        /** This user's conversation groups: name to conversation IDs. */
        final Map<String, Set<String>> conversationGroups = new LinkedHashMap<>();

        User(String userID) {
            this.userID = userID;
        }

        String friendRemark(String friendID) {
            return friendRemarks.get(friendID);
        }
    }

    static final class Member {
        final String userID;
        String nameCard;
        int role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
        long muteUntil;

        Member(String userID) {
            this.userID = userID;
        }
    }

    static final class Group {
        final String groupID;
        String name;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<String> pinnedMsgIDs = new ArrayList<>();

        Group(String groupID) {
            this.groupID = groupID;
            this.name = groupID;
        }
    }

    /** A file uploaded with a message, kept in the server's storage folder. */
    public static class StoredFile {
        final String uuid;
        final long size;

        StoredFile(String uuid, long size) {
            this.uuid = uuid;
            this.size = size;
        }

        public String getUUID() {
            return uuid;
        }

        public long getSize() {
            return size;
        }

        public String getUrl() {
            return "chat-file://" + uuid;
        }

        /** Copies the stored file to path in four parts, telling the progress after each. */
        void download(String path, V2TIMDownloadCallback callback) {
            File source = files.get(uuid);
            if (source == null || !source.isFile()) {
                callback.onError(ERR_FILE_NOT_FOUND, "file expired on the server: " + uuid);
                return;
            }
            File target = new File(path);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            long part = Math.max(1, (size + 3) / 4);
            byte[] buffer = new byte[(int) Math.min(part, 1 << 16)];
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                long done = 0;
                long reported = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - reported >= part || done == size) {
                        reported = done;
                        callback.onProgress(new V2TIMElem.V2ProgressInfo(done, size));
                    }
                }
            } catch (IOException e) {
                callback.onError(ERR_FILE_NOT_FOUND, "download failed: " + e.getMessage());
                return;
            }
            callback.onSuccess();
        }
    }

    static final class SendException extends Exception {
        final int code;

        SendException(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, Group> groups = new HashMap<>();
    static final List<V2TIMMessage> messages = new ArrayList<>();
    static final Map<String, File> files = new HashMap<>();
    private static long lastSeq;
    private static File storage;

    private ChatServer() {
    }

    /** Forgets every user, group, message and file, and logs the user out. */
    public static synchronized void reset() {
        users.clear();
        groups.clear();
        messages.clear();
        files.clear();
        storage = null;
        lastSeq = 0;
        V2TIMManager.getInstance().loginUser = null;
        V2TIMManager.getMessageManager().listeners.clear();
        V2TIMManager.getFriendshipManager().listeners.clear();
        V2TIMManager.getConversationManager().listeners.clear();
    }

    /**
     * Pages through the candidates whose texts contain the keyword, ignoring case; an empty
     * keyword is refused.
     */
    static <T> void search(String keyword, int cursor, int count, List<T> candidates, Function<T, String[]> texts,
            V2TIMValueCallback<V2TIMSearchResult<T>> callback) {
        if (keyword == null || keyword.trim().isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "keyword is empty");
            return;
        }
        String needle = keyword.toLowerCase(Locale.ROOT);
        List<T> found = new ArrayList<>();
        for (T candidate : candidates) {
            for (String text : texts.apply(candidate)) {
                if (text != null && text.toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(candidate);
                    break;
                }
            }
        }
        int from = Math.min(cursor, found.size());
        int to = Math.min(from + count, found.size());
        callback.onSuccess(new V2TIMSearchResult<>(found.size(), new ArrayList<>(found.subList(from, to)), to,
                to >= found.size()));
    }

    /** Tells a V2TIMCallback or a V2TIMValueCallback of a failure. */
    static void fail(Object callback, int code, String desc) {
        if (callback instanceof V2TIMCallback) {
            ((V2TIMCallback) callback).onError(code, desc);
        } else {
            ((V2TIMValueCallback<?>) callback).onError(code, desc);
        }
    }

    /** The logged-in user; with nobody logged in, null, and the callback has been told. */
    static String loginUser(Object callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
        }
        return self;
    }

    /** Registers a user, or changes the profile of one that exists; its friends hear of the change. */
    public static void addUser(String userID, String nickName, String faceUrl) {
        synchronized (ChatServer.class) {
            User user = user(userID);
            user.nickName = nickName;
            user.faceUrl = faceUrl;
        }
        V2TIMManager.getFriendshipManager().profileChanged(userID);
    }

    /** Makes two users friends of each other; the logged-in one among them hears of it. */
    public static void addFriends(String userID, String friendID) {
        synchronized (ChatServer.class) {
            user(userID).friendRemarks.put(friendID, null);
            user(friendID).friendRemarks.put(userID, null);
            user(userID).friendApplications.remove(friendID);
            user(friendID).friendApplications.remove(userID);
        }
        V2TIMManager.getFriendshipManager().changed(userID, friendID);
    }

    /** A user applies to become another's friend; the logged-in one among them hears of it. */
    public static void applyFriend(String fromUserID, String toUserID, String wording) {
        synchronized (ChatServer.class) {
            User to = user(toUserID);
            to.friendApplications.put(fromUserID, wording);
            to.unreadApplications++;
        }
        V2TIMManager.getFriendshipManager().changed(fromUserID, toUserID);
    }

    static synchronized User user(String userID) {
        return users.computeIfAbsent(userID, User::new);
    }

    /** Creates a group whose members are the given users, the first of them its owner. */
    public static synchronized void createGroup(String groupID, List<String> memberIDs) {
        Group group = groups.computeIfAbsent(groupID, Group::new);
        for (String id : memberIDs) {
            user(id);
            Member member = new Member(id);
            if (group.members.isEmpty()) {
                member.role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
            }
            group.members.put(id, member);
        }
    }

    /** Deletes every uploaded file, as the service does when files expire. */
    public static synchronized void expireFiles() {
        for (File file : files.values()) {
            file.delete();
        }
    }

    static synchronized V2TIMUserFullInfo userInfo(String userID) {
        User user = user(userID);
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.userID = userID;
        info.nickName = user.nickName;
        info.faceUrl = user.faceUrl;
        return info;
    }

    static synchronized String nameCard(String groupID, String userID) {
        Group group = groups.get(groupID);
        Member member = group == null ? null : group.members.get(userID);
        return member == null ? null : member.nameCard;
    }

    /** The member as messages and tips name it. */
    public static synchronized V2TIMGroupMemberFullInfo memberInfo(String groupID, String userID) {
        User user = user(userID);
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        Group group = groups.get(groupID);
        Member member = group == null ? null : group.members.get(userID);
        if (member != null) {
            info.role = member.role;
            info.muteUntil = member.muteUntil;
        }
        info.userID = userID;
        info.nickName = user.nickName;
        info.faceUrl = user.faceUrl;
        info.nameCard = nameCard(groupID, userID);
        String self = V2TIMManager.getInstance().getLoginUser();
        info.friendRemark = self == null ? null : user(self).friendRemark(userID);
        return info;
    }

    /**
     * Another user sends a message, built with the message manager's create calls, to a user or a
     * group; the logged-in user's listeners hear of it when it reaches one of its conversations.
     */
    public static V2TIMMessage sendMessage(String senderID, String receiver, String groupID, V2TIMMessage msg)
            throws IOException {
        try {
            store(senderID, receiver, groupID, msg, true);
        } catch (SendException e) {
            throw new IOException(e.code + " " + e.getMessage());
        }
        V2TIMManager.getMessageManager().deliver(msg);
        V2TIMManager.getConversationManager().changed();
        return msg;
    }

    /** Posts a group event as a tips message of the group. */
    public static V2TIMMessage postGroupTips(String groupID, V2TIMGroupTipsElem tips) throws IOException {
        V2TIMMessage msg = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS, tips);
        return sendMessage(tips.getOpMember().getUserID(), null, groupID, msg);
    }

    /** Checks and stores a message sent by senderID; keep is false for an online-only message. */
    static synchronized void store(String senderID, String receiver, String groupID, V2TIMMessage msg, boolean keep)
            throws SendException {
        boolean toGroup = groupID != null && !groupID.isEmpty();
        if (toGroup) {
            Group group = groups.get(groupID);
            if (group == null) {
                throw new SendException(ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
            }
            if (!group.members.containsKey(senderID)) {
                throw new SendException(ERR_NOT_GROUP_MEMBER, senderID + " is not a member of " + groupID);
            }
        } else if (receiver == null || !users.containsKey(receiver)) {
            throw new SendException(ERR_USER_NOT_FOUND, "user not found: " + receiver);
        }
        upload(msg.elem);
        msg.sender = senderID;
        msg.receiver = toGroup ? null : receiver;
        msg.groupID = toGroup ? groupID : null;
        msg.seq = ++lastSeq;
        msg.msgID = "msg-" + msg.seq;
        msg.timestamp = V2TIMManager.getInstance().getServerTime();
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        if (keep) {
            messages.add(msg);
        }
    }

    private static void upload(V2TIMElem elem) throws SendException {
        if (elem instanceof V2TIMImageElem) {
            V2TIMImageElem image = (V2TIMImageElem) elem;
            StoredFile stored = storeFile(image.path);
            for (int type : new int[] {V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN, V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE,
                    V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB}) {
                image.imageList.add(new V2TIMImageElem.V2TIMImage(type, stored.uuid, stored.size));
            }
        } else if (elem instanceof V2TIMVideoElem) {
            V2TIMVideoElem video = (V2TIMVideoElem) elem;
            video.video = storeFile(video.videoPath);
            video.snapshot = storeFile(video.snapshotPath);
        } else if (elem instanceof V2TIMSoundElem) {
            V2TIMSoundElem sound = (V2TIMSoundElem) elem;
            sound.sound = storeFile(sound.path);
        } else if (elem instanceof V2TIMFileElem) {
            V2TIMFileElem file = (V2TIMFileElem) elem;
            file.file = storeFile(file.path);
        }
    }

    private static StoredFile storeFile(String path) throws SendException {
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            throw new SendException(ERR_FILE_NOT_FOUND, "file not found: " + path);
        }
        try {
            if (storage == null) {
                storage = Files.createTempDirectory("chat-server").toFile();
            }
            String uuid = "file-" + (files.size() + 1);
            File copy = new File(storage, uuid);
            Files.copy(source.toPath(), copy.toPath());
            files.put(uuid, copy);
            return new StoredFile(uuid, copy.length());
        } catch (IOException e) {
            throw new SendException(ERR_FILE_NOT_FOUND, "upload failed: " + e.getMessage());
        }
    }

    /** Whether the message is in the logged-in user's conversation with a user or a group. */
    static boolean inConversation(V2TIMMessage msg, String self, String userID, String groupID) {
        if (msg.deletedBy.contains(self)) {
            return false;
        }
        if (groupID != null && !groupID.isEmpty()) {
            return groupID.equals(msg.groupID);
        }
        return msg.groupID == null
                && ((self.equals(msg.sender) && userID.equals(msg.receiver))
                || (userID.equals(msg.sender) && self.equals(msg.receiver)));
    }

    /** Whether the logged-in user takes part in the message's conversation. */
    static synchronized boolean reaches(V2TIMMessage msg, String self) {
        if (msg.groupID != null) {
            Group group = groups.get(msg.groupID);
            return group != null && group.members.containsKey(self);
        }
        return self.equals(msg.receiver) || self.equals(msg.sender);
    }
}
