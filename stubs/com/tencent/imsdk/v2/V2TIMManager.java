// Stand-in for the chat SDK (in-memory replacement): log-in of the one user of this device, the
// server clock, and the managers.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();

    String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return friendshipManager;
    }

    /** Logs the user in, registering it with the server on its first log-in. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        // The userSig is never checked here, unlike the SDK, whose server refuses a log-in with an
        // invalid UserSig; any non-empty userID logs in.
        if (userID == null || userID.isEmpty()) {
            callback.onError(ChatServer.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        ChatServer.user(userID);
        loginUser = userID;
        callback.onSuccess();
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** The experimental calls made, as "api param", for an example or a test to read. */
    public final List<String> experimentalCalls = new ArrayList<>();

    /** Records the call and answers it with no value. */
    public void callExperimentalAPI(String api, Object param, V2TIMValueCallback<Object> callback) {
        // The call is only recorded and then answered with null, while the SDK carries out the
        // named experimental feature.
        experimentalCalls.add(api + " " + param);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /** The server's clock, in seconds. */
    public long getServerTime() {
        // This reads the device's own clock, unlike the SDK, which gives the time as calibrated
        // against its server.
        return System.currentTimeMillis() / 1000;
    }

    /** Registered users whose ID or nickname contains the keyword. */
    public void searchUsers(String keyword, int cursor, int count,
            V2TIMValueCallback<V2TIMSearchResult<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> users = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (String userID : ChatServer.users.keySet()) {
                users.add(ChatServer.userInfo(userID));
            }
        }
        users.sort((a, b) -> a.userID.compareTo(b.userID));
        ChatServer.search(keyword, cursor, count, users, u -> new String[] {u.userID, u.nickName}, callback);
    }

    /** The profiles of the registered users among those asked, in the order asked. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> found = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (String userID : userIDList) {
                if (ChatServer.users.containsKey(userID)) {
                    found.add(ChatServer.userInfo(userID));
                }
            }
        }
        callback.onSuccess(found);
    }
}
