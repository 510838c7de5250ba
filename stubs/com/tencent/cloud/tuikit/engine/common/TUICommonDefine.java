// Stand-in for the room, call and conference engine (no media): its shared callbacks and enums.
package com.tencent.cloud.tuikit.engine.common;

public class TUICommonDefine {
    public enum Error {
        SUCCESS(0),
        FAILED(-1),
        INVALID_PARAMETER(-1001),
        CAMERA_OCCUPIED(-1101),
        CAMERA_DEVICE_EMPTY(-1102),
        MICROPHONE_OCCUPIED(-1103),
        MICROPHONE_DEVICE_EMPTY(-1104),
        OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN(-2301),
        OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN(-2302),
        OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN(-2303),
        ROOM_NOT_EXIST(-2100),
        USER_NOT_EXIST(-2101),
        PERMISSION_DENIED(-2102);

        private final int value;

        Error(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NetworkQuality {
        UNKNOWN, EXCELLENT, GOOD, POOR, BAD, VERY_BAD, DOWN
    }

    public interface Callback {
        void onSuccess();

        void onError(int errCode, String errMsg);
    }

    public enum MediaType { Unknown, Audio, Video }

    public static class NetworkQualityInfo {
        public String userId;
        public NetworkQuality quality;
    }

    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onError(String userId, int errCode, String errMsg);
    }
}
