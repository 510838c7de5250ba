// Stand-in for the chat SDK (in-memory replacement): a page of a group message's readers or non-readers.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMessageReadMemberList {
    final List<V2TIMGroupMemberInfo> memberInfoList;
    final long nextSeq;
    final boolean finished;

    V2TIMGroupMessageReadMemberList(List<V2TIMGroupMemberInfo> memberInfoList, long nextSeq, boolean finished) {
        this.memberInfoList = memberInfoList;
        this.nextSeq = nextSeq;
        this.finished = finished;
    }

    public List<V2TIMGroupMemberInfo> getMemberInfoList() {
        return memberInfoList;
    }

    public long getNextSeq() {
        return nextSeq;
    }

    public boolean isFinished() {
        return finished;
    }
}
