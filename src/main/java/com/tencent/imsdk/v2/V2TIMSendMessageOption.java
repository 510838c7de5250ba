/*
 * Holds per-send options with defaults of priority 0, delivery not restricted to online users, and
 * no push info.
 */
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMSendMessageOption implements Serializable {
    private int priority = 0;
    private boolean onlineUserOnly = false;
    /**
     * Stays null until set, so getPushInfo callers must handle null.
     */
    private V2TIMPushInfo pushInfo = null;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isOnlineUserOnly() {
        return onlineUserOnly;
    }

    public void setOnlineUserOnly(boolean onlineUserOnly) {
        this.onlineUserOnly = onlineUserOnly;
    }

    public V2TIMPushInfo getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(V2TIMPushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }
}
