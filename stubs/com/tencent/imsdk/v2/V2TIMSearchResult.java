// Stand-in for the chat SDK (in-memory replacement): a page of what a keyword search found.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMSearchResult<T> {
    final int totalCount;
    final List<T> resultList;
    final int nextCursor;
    final boolean finished;

    V2TIMSearchResult(int totalCount, List<T> resultList, int nextCursor, boolean finished) {
        this.totalCount = totalCount;
        this.resultList = resultList;
        this.nextCursor = nextCursor;
        this.finished = finished;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<T> getResultList() {
        return resultList;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public boolean isFinished() {
        return finished;
    }
}
