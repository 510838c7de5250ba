/*
 * Public push settings that hold no state of their own: every getter and setter reads or writes a
 * backing MessagePushInfo. Package-private accessors let SDK code take or replace that backing
 * object.
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.MessagePushInfo;

import java.io.Serializable;

public class V2TIMPushInfo implements Serializable {
    private MessagePushInfo messagePushInfo = new MessagePushInfo();

    MessagePushInfo getMessagePushInfo() {
        return messagePushInfo;
    }

    void setMessagePushInfo(MessagePushInfo messagePushInfo) {
        // A null argument becomes a fresh MessagePushInfo, so the public getters and setters never
        // hit a null field.
        this.messagePushInfo = messagePushInfo != null ? messagePushInfo : new MessagePushInfo();
    }

    public String getTitle() {
        return messagePushInfo.getTitle();
    }

    public void setTitle(String title) {
        messagePushInfo.setTitle(title);
    }

    /**
     * The public name is desc, but it maps to the backing object's description.
     */
    public String getDesc() {
        return messagePushInfo.getDescription();
    }

    public void setDesc(String desc) {
        messagePushInfo.setDescription(desc);
    }

    public byte[] getClickPayload() {
        return messagePushInfo.getClickPayload();
    }

    public void setClickPayload(byte[] clickPayload) {
        messagePushInfo.setClickPayload(clickPayload);
    }

    public String getNotification() {
        return messagePushInfo.getNotification();
    }

    public void setNotification(String notification) {
        messagePushInfo.setNotification(notification);
    }
}
