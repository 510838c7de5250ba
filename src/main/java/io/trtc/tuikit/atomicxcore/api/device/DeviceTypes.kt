/*
 * Pairs each device enum with the integer or string code it carries. The parse functions look a
 * code up and fall back to a default instead of failing on unknown input.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class DeviceStatus(val value: Int) {
    OFF(0),
    ON(1),
}

enum class DeviceType(val value: Int) {
    MICROPHONE(0),
    CAMERA(1),
    SCREEN_SHARE(2),
}

enum class AudioRoute(val value: Int) {
    SPEAKERPHONE(0),
    EARPIECE(1);

    companion object {
        /** Unknown values fall back to the speakerphone. */
        @JvmStatic
        fun parse(value: Int): AudioRoute = entries.firstOrNull { it.value == value } ?: SPEAKERPHONE
    }
}

enum class VideoQuality(val value: Int) {
    QUALITY_360P(0),
    QUALITY_540P(1),
    QUALITY_720P(2),
    QUALITY_1080P(3);

    companion object {
        @JvmStatic
        fun parse(value: Int): VideoQuality = entries.firstOrNull { it.value == value } ?: QUALITY_540P
    }
}

enum class MirrorType(val value: Int) {
    AUTO(0),
    ENABLE(1),
    DISABLE(2);

    companion object {
        @JvmStatic
        fun parse(value: Int): MirrorType = entries.firstOrNull { it.value == value } ?: AUTO
    }
}

/** Which feature holds the devices: none, a call, a live or a room. */
enum class DeviceFocusOwner(val value: String) {
    NONE("none"),
    CALL("call"),
    LIVE("live"),
    ROOM("room");

    companion object {
        @JvmStatic
        fun parse(value: String): DeviceFocusOwner = entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NONE
    }
}

enum class NetworkQuality(val value: Int) {
    UNKNOWN(0),
    EXCELLENT(1),
    GOOD(2),
    POOR(3),
    BAD(4),
    VERY_BAD(5),
    DOWN(6),
}
