// Stand-in for the chat SDK (in-memory replacement): a message, seen by the logged-in user.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class V2TIMMessage implements Serializable {
    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_HAS_DELETED = 4;
    /**
     * Status 5, which the SDK defines as V2TIM_MSG_STATUS_LOCAL_IMPORTED, has no constant in this
     * stub.
     */
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    public static final int V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_READ = 0;
    public static final int V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_UNREAD = 1;

    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    /**
     * The SDK's location elem, type 7, has no constant or getter in this stub.
     */
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;

    String msgID;
    long timestamp;
    long seq;
    String sender;
    /** The receiver of a one-to-one message. */
    String receiver;
    String groupID;
    int status = V2TIM_MSG_STATUS_SENDING;
    final int elemType;
    final V2TIMElem elem;
    boolean needReadReceipt;
    int priority;
    V2TIMPushInfo offlinePushInfo;
    /** Who has read it (their unread counts leave it out). */
    final Set<String> readBy = new HashSet<>();
    /** Who has sent a read receipt for it. */
    final Set<String> receiptFrom = new HashSet<>();
    final Set<String> deletedBy = new HashSet<>();
    /** Users of each reaction, in the order they reacted. */
    final Map<String, Set<String>> reactions = new LinkedHashMap<>();
    final Map<String, String> extensions = new LinkedHashMap<>();
    /**
     * The SDK message also has cloud custom data sent with it (getCloudCustomData,
     * setCloudCustomData), while this stub keeps only this local field.
     */
    String localCustomData;

    V2TIMMessage(int elemType, V2TIMElem elem) {
        this.elemType = elemType;
        this.elem = elem;
    }

    private static String self() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    public String getMsgID() {
        return msgID;
    }

    /** Seconds since the epoch, on the server's clock. */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return ChatServer.user(sender).nickName;
    }

    public String getFaceUrl() {
        return ChatServer.user(sender).faceUrl;
    }

    public String getNameCard() {
        return groupID == null ? null : ChatServer.nameCard(groupID, sender);
    }

    public String getFriendRemark() {
        return ChatServer.user(self()).friendRemark(sender);
    }

    /** For a one-to-one message, the other user of the conversation; null in a group. */
    public String getUserID() {
        if (groupID != null) {
            return null;
        }
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(self());
    }

    /** Whether the logged-in user has read it; its own messages count as read. */
    public boolean isRead() {
        return isSelf() || readBy.contains(self());
    }

    /** Whether the receiver of a one-to-one message has read it. */
    public boolean isPeerRead() {
        return receiver != null && receiptFrom.contains(receiver);
    }

    public int getStatus() {
        return status;
    }

    public int getElemType() {
        return elemType;
    }

    public boolean isNeedReadReceipt() {
        return needReadReceipt;
    }

    public void setNeedReadReceipt(boolean needReadReceipt) {
        this.needReadReceipt = needReadReceipt;
    }

    public int getPriority() {
        return priority;
    }

    public V2TIMPushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }

    /** Data kept on this device only. */
    public String getLocalCustomData() {
        return localCustomData;
    }

    /**
     * Only this object's field changes here, while the SDK also saves the value in its local
     * message store.
     */
    public void setLocalCustomData(String localCustomData) {
        this.localCustomData = localCustomData;
    }

    public Map<String, String> getExtensions() {
        return new LinkedHashMap<>(extensions);
    }

    private <T extends V2TIMElem> T elem(Class<T> type) {
        return type.isInstance(elem) ? type.cast(elem) : null;
    }

    public V2TIMTextElem getTextElem() {
        return elem(V2TIMTextElem.class);
    }

    public V2TIMCustomElem getCustomElem() {
        return elem(V2TIMCustomElem.class);
    }

    public V2TIMImageElem getImageElem() {
        return elem(V2TIMImageElem.class);
    }

    public V2TIMSoundElem getSoundElem() {
        return elem(V2TIMSoundElem.class);
    }

    public V2TIMVideoElem getVideoElem() {
        return elem(V2TIMVideoElem.class);
    }

    public V2TIMFileElem getFileElem() {
        return elem(V2TIMFileElem.class);
    }

    public V2TIMFaceElem getFaceElem() {
        return elem(V2TIMFaceElem.class);
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return elem(V2TIMGroupTipsElem.class);
    }

    public V2TIMMergerElem getMergerElem() {
        return elem(V2TIMMergerElem.class);
    }
}
