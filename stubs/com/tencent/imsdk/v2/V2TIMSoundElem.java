// Stand-in for the chat SDK (in-memory replacement): a voice message.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    final String path;
    final int duration;
    ChatServer.StoredFile sound;

    V2TIMSoundElem(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public String getUrl() {
        return sound == null ? null : sound.getUrl();
    }
}
