// Stand-in for the chat SDK (in-memory replacement): which page of a conversation's history to get.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageListGetOption {
    /** Older than lastMsg (or the newest), newest first. */
    public static final int V2TIM_GET_CLOUD_OLDER_MSG = 1;
    /** Newer than lastMsg (or the oldest), oldest first. */
    public static final int V2TIM_GET_CLOUD_NEWER_MSG = 2;

    int getType = V2TIM_GET_CLOUD_OLDER_MSG;
    String userID;
    String groupID;
    int count = 20;
    V2TIMMessage lastMsg;
    List<Integer> messageTypeList;

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastMsg(V2TIMMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    /** Elem types to return; null or empty returns all. */
    public void setMessageTypeList(List<Integer> messageTypeList) {
        this.messageTypeList = messageTypeList;
    }
}
