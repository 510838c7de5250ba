// Stand-in for the chat SDK (in-memory replacement): how far a message has been read.
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    final String msgID;
    final boolean peerRead;
    final long readCount;
    final long unreadCount;

    V2TIMMessageReceipt(String msgID, boolean peerRead, long readCount, long unreadCount) {
        this.msgID = msgID;
        this.peerRead = peerRead;
        this.readCount = readCount;
        this.unreadCount = unreadCount;
    }

    public String getMsgID() {
        return msgID;
    }

    public boolean isPeerRead() {
        return peerRead;
    }

    public long getReadCount() {
        return readCount;
    }

    public long getUnreadCount() {
        return unreadCount;
    }
}
