// Stand-in for the chat SDK (in-memory replacement): the logged-in user's friends.
package com.tencent.imsdk.v2;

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
}
