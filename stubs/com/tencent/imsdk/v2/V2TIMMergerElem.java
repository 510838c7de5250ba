// Stand-in for the chat SDK (in-memory replacement): forwarded messages merged into one.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMergerElem extends V2TIMElem {
    final List<V2TIMMessage> messageList;
    final String title;
    final List<String> abstractList;

    V2TIMMergerElem(List<V2TIMMessage> messageList, String title, List<String> abstractList) {
        this.messageList = messageList;
        this.title = title;
        this.abstractList = abstractList;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getAbstractList() {
        return abstractList;
    }

    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        // This answers at once with a copy of the messages it already holds, with no download,
        // while the SDK fetches merged messages from its server.
        callback.onSuccess(new java.util.ArrayList<>(messageList));
    }
}
