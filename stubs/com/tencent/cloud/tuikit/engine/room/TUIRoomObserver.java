// Stand-in for the room engine (no media): what it tells its observers.
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

public abstract class TUIRoomObserver {
    public void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
    }

    public void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
    }

    /** Likes were sent in a live; totalLikes counts all that the live has had. */
    public void onLikesReceived(String roomId, TUIRoomDefine.UserInfo sender, int count, int totalLikes) {
    }

    public void onUserNetworkQualityChanged(String userId, TUICommonDefine.NetworkQuality quality, int upLoss,
            int downLoss, int delay) {
    }

    /** A local device was closed by the engine, not by this user. */
    public void onLocalDeviceStatusChanged(boolean isCamera, TUIRoomDefine.DeviceStatus status) {
    }

    /** Another user asks the logged-in user something: to open a device, or to let it open one. */
    public void onRequestReceived(TUIRoomDefine.Request request) {
    }

    public void onRequestCancelled(TUIRoomDefine.Request request, TUIRoomDefine.UserInfo operateUser) {
    }

    /** A received request went unanswered until its timeout. */
    public void onRequestTimeout(TUIRoomDefine.Request request) {
    }

    /** A live's seats or layout template changed. */
    public void onLiveLayoutChanged(String roomId) {
    }
}
