// Stand-in for the chat SDK's internal push info: the fields that V2TIMPushInfo delegates to.
package com.tencent.imsdk.message;

import java.io.Serializable;

public class MessagePushInfo implements Serializable {
    private String title;
    private String description;
    private byte[] clickPayload;
    private String notification;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getClickPayload() {
        return clickPayload;
    }

    public void setClickPayload(byte[] clickPayload) {
        this.clickPayload = clickPayload;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }
}
