// Stand-in for the chat SDK (in-memory replacement): a page of the users of one reaction.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageReactionUserResult {
    final List<V2TIMUserFullInfo> userInfoList;
    final int nextSeq;
    final boolean finished;

    V2TIMMessageReactionUserResult(List<V2TIMUserFullInfo> userInfoList, int nextSeq, boolean finished) {
        this.userInfoList = userInfoList;
        this.nextSeq = nextSeq;
        this.finished = finished;
    }

    public List<V2TIMUserFullInfo> getUserInfoList() {
        return userInfoList;
    }

    public int getNextSeq() {
        return nextSeq;
    }

    public boolean isFinished() {
        return finished;
    }
}
