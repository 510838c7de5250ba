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

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        sound.download(path, callback);
    }

    /**
     * Speech recognition is a service that can't be had here: this plain stand-in answers with a
     * line naming the language and the length of the voice, not with what was said.
     */
    public void convertVoiceToText(String language, V2TIMValueCallback<String> callback) {
        callback.onSuccess("[" + language + "] voice message, " + duration + "s");
    }
}
