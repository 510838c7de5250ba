// Stand-in for the chat SDK (in-memory replacement): a group's profile.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    String groupID;

    public String getGroupID() {
        return groupID;
    }
}
