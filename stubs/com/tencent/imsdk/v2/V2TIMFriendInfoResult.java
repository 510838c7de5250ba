// Stand-in for the chat SDK (in-memory replacement): the friendship with one asked-for user.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfoResult {
    int relation;
    V2TIMFriendInfo friendInfo;

    /** 0 none, 3 each other's friends. */
    public int getRelation() {
        return relation;
    }

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }
}
