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

    public enum MediaDevice { MICROPHONE, CAMERA, SCREEN_SHARING }

    /** APPLY_TO_ADMIN_*: a user asks the admin to let it open a device; REMOTE_*: the admin asks a user to open one. */
    public enum RequestAction {
        APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE, APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA, APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE,
        REMOTE_USER_ON_SEAT_OPEN_MICROPHONE, REMOTE_USER_ON_SEAT_OPEN_CAMERA, REMOTE_USER_ON_SEAT_OPEN_SCREEN_SHARE
    }

    public static class Request {
        public String requestId = "";
        public RequestAction requestAction;
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public String content = "";
        public long timestamp;
    }

    public interface RequestCallback {
        void onAccepted(String requestId, String userId);

        void onRejected(String requestId, String userId, String message);

        void onCancelled(String requestId, String userId);

        void onTimeout(String requestId, String userId);

        void onError(String requestId, String userId, TUICommonDefine.Error error, String message);
    }

    /** A seat of a live's layout: who sits there, and where on the canvas. */
    public static class LayoutSeat {
        public String userId = "";
        public String userName = "";
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /** How a live's streams are laid out on its canvas; templateId 601 and 605 fill the screen. */
    public static class LiveLayout {
        public int templateId;
        public int canvasWidth = 720;
        public int canvasHeight = 1280;
        public List<LayoutSeat> seats = new ArrayList<>();
    }

    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onPlayError(String userId, TUICommonDefine.Error error, String message);
    }

    public interface ExperimentalAPIResponseCallback {
        void onResponse(String jsonData);
    }

    public interface JsonAPIResponseCallback {
        void onResponse(int code, String message, String data);
    }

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
