// Stand-in for the chat SDK (in-memory replacement): an image, held by the server in three
// qualities (no resizing here: all three are the uploaded file).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

    final String path;
    final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage extends ChatServer.StoredFile {
        final int type;

        V2TIMImage(int type, String uuid, long size) {
            super(uuid, size);
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            download(path, callback);
        }
    }
}
