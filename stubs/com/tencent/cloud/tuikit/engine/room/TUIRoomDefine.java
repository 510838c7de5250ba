// Stand-in for the room engine (no media): its callbacks, enums and data.
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.ArrayList;
import java.util.List;

public class TUIRoomDefine {
    public enum DeviceStatus { OPENED, CLOSED_BY_SELF, CLOSED_BY_ADMIN }

    public enum VideoStreamType { CAMERA_STREAM, CAMERA_STREAM_LOW, SCREEN_STREAM }

    public enum VideoQuality { Q_360P, Q_540P, Q_720P, Q_1080P }

    public enum ResolutionMode { LANDSCAPE, PORTRAIT }

    public enum MirrorType { AUTO, ENABLE, DISABLE }

    public enum AudioRoute { EARPIECE, SPEAKERPHONE }

    public enum Role { ROOM_OWNER, MANAGER, GENERAL_USER }

    public static class UserInfo {
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public Role userRole = Role.GENERAL_USER;
    }

    public static class UserListResult {
        public long nextSequence;
        public List<UserInfo> userInfoList = new ArrayList<>();
    }

    public interface ActionCallback {
        void onSuccess();

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserListCallback {
        void onSuccess(UserListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }
}
