// Stand-in for the chat SDK (in-memory replacement): the logged-in user's friends.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMFriendshipManager {
    final List<V2TIMFriendshipListener> listeners = new CopyOnWriteArrayList<>();

    public void addFriendListener(V2TIMFriendshipListener listener) {
        listeners.add(listener);
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) {
        listeners.remove(listener);
    }

    static V2TIMFriendInfo friendInfo(String userID) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = userID;
        info.userProfile = ChatServer.userInfo(userID);
        String self = V2TIMManager.getInstance().getLoginUser();
        info.friendRemark = self == null ? null : ChatServer.user(self).friendRemark(userID);
        return info;
    }

    /** Tells the listeners when the user whose profile changed is a friend of the logged-in user. */
    void profileChanged(String userID) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self != null && ChatServer.user(self).friendRemarks.containsKey(userID)) {
            List<V2TIMFriendInfo> changed = Collections.singletonList(friendInfo(userID));
            for (V2TIMFriendshipListener listener : listeners) {
                listener.onFriendInfoChanged(changed);
            }
        }
    }

    /** Tells the listeners when the logged-in user is one of the users whose friendship changed. */
    void changed(String... userIDs) {
        String self = V2TIMManager.getInstance().getLoginUser();
        for (String userID : userIDs) {
            if (userID.equals(self)) {
                for (V2TIMFriendshipListener listener : listeners) {
                    listener.onFriendshipChanged();
                }
                return;
            }
        }
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        List<V2TIMFriendInfo> friends = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (String id : ChatServer.user(self).friendRemarks.keySet()) {
                friends.add(friendInfo(id));
            }
        }
        callback.onSuccess(friends);
    }

    /** Others' applications to the logged-in user, newest last, with the count not yet read. */
    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        V2TIMFriendApplicationResult result = new V2TIMFriendApplicationResult();
        synchronized (ChatServer.class) {
            ChatServer.User user = ChatServer.user(self);
            result.unreadCount = user.unreadApplications;
            user.friendApplications.forEach((from, wording) -> {
                V2TIMFriendApplication application = new V2TIMFriendApplication();
                application.userID = from;
                application.nickname = ChatServer.user(from).nickName;
                application.faceUrl = ChatServer.user(from).faceUrl;
                application.addWording = wording;
                result.friendApplicationList.add(application);
            });
        }
        callback.onSuccess(result);
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        List<V2TIMFriendInfo> blocked = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (String id : ChatServer.user(self).blackList) {
                blocked.add(friendInfo(id));
            }
        }
        callback.onSuccess(blocked);
    }

    /** Blocks the users, who stop being friends of the logged-in user. */
    public void addToBlackList(List<String> userIDList, V2TIMCallback callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        synchronized (ChatServer.class) {
            for (String id : userIDList) {
                ChatServer.user(self).blackList.add(id);
                ChatServer.user(self).friendRemarks.remove(id);
                ChatServer.user(id).friendRemarks.remove(self);
            }
        }
        callback.onSuccess();
        changed(self);
    }

    /** Marks the logged-in user's friend applications read. */
    public void setFriendApplicationRead(V2TIMCallback callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        synchronized (ChatServer.class) {
            ChatServer.user(self).unreadApplications = 0;
        }
        callback.onSuccess();
        changed(self);
    }

    /** The logged-in user's friends whose ID, nickname or remark contains the keyword. */
    public void searchFriends(String keyword, int cursor, int count,
            V2TIMValueCallback<V2TIMSearchResult<V2TIMFriendInfo>> callback) {
        getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                ChatServer.search(keyword, cursor, count, friends,
                        f -> new String[] {f.userID, f.userProfile.nickName, f.friendRemark}, callback);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** Each asked-for user's profile, with the logged-in user's remark where they are friends. */
    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        String self = ChatServer.loginUser(callback);
        if (self == null) {
            return;
        }
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (String id : userIDList) {
                V2TIMFriendInfoResult result = new V2TIMFriendInfoResult();
                result.friendInfo = friendInfo(id);
                result.relation = ChatServer.user(self).friendRemarks.containsKey(id) ? 3 : 0;
                results.add(result);
            }
        }
        callback.onSuccess(results);
    }
}
