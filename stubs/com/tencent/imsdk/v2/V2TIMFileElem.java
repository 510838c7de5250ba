// Stand-in for the chat SDK (in-memory replacement): a file.
package com.tencent.imsdk.v2;

public class V2TIMFileElem extends V2TIMElem {
    final String path;
    final String fileName;
    ChatServer.StoredFile file;

    V2TIMFileElem(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return file == null ? 0 : file.getSize();
    }

    public String getUrl() {
        return file == null ? null : file.getUrl();
    }

    public void downloadFile(String path, V2TIMDownloadCallback callback) {
        file.download(path, callback);
    }
}
