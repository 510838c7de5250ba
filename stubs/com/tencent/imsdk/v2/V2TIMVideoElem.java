// Stand-in for the chat SDK (in-memory replacement): a video with its snapshot.
package com.tencent.imsdk.v2;

/**
 * Unlike the SDK's video elem, this stub gives no sizes, UUIDs, video type or snapshot width and
 * height.
 */
public class V2TIMVideoElem extends V2TIMElem {
    final String videoPath;
    final String snapshotPath;
    final int duration;
    ChatServer.StoredFile video;
    ChatServer.StoredFile snapshot;

    V2TIMVideoElem(String videoPath, String snapshotPath, int duration) {
        this.videoPath = videoPath;
        this.snapshotPath = snapshotPath;
        this.duration = duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public int getDuration() {
        return duration;
    }

    public String getVideoUrl() {
        return video == null ? null : video.getUrl();
    }

    public String getSnapshotUrl() {
        return snapshot == null ? null : snapshot.getUrl();
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        video.download(path, callback);
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        snapshot.download(path, callback);
    }
}
