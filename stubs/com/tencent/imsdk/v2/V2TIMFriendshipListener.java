// Stand-in for the chat SDK (in-memory replacement): what the friendship manager tells its listeners.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMFriendshipListener {
    /** Friends of the logged-in user changed their profiles. */
    public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
    }

    /** The logged-in user's friends, applications or black list changed. */
    public void onFriendshipChanged() {
    }
}
