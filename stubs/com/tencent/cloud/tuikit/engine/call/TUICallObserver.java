// Stand-in for the call engine (no media): what it tells its observers.
package com.tencent.cloud.tuikit.engine.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.List;
import java.util.Map;

public abstract class TUICallObserver {
    /** A call from callerId to the callees (the logged-in user among them) rings. */
    public void onCallReceived(String callerId, List<String> calleeIdList, TUICommonDefine.MediaType mediaType) {
    }

    /** A user of the call accepted it; for the logged-in user, the call begins. */
    public void onUserJoin(String userId) {
    }

    /** A user rejected or left the call. */
    public void onUserLeave(String userId) {
    }

    public void onCallEnd() {
    }

    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
    }

    public void onUserNetworkQualityChanged(List<TUICommonDefine.NetworkQualityInfo> networkQualityList) {
    }

    /** Each speaking user's volume, 0 to 100. */
    public void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {
    }
}
