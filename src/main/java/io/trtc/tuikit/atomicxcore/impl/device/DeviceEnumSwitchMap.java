/*
 * Builds seven lookup tables, each indexed by the ordinal of one enum type, that turn an enum
 * constant into a small case number starting at 1. All of the tables are filled once, in the
 * static initializer, when the class is first loaded. Any constant the initializer does not list
 * keeps the array default of 0. For example, MIRROR_TYPES[MirrorType.ENABLE.ordinal()] is 2, while
 * every TUIRoomDefine.DeviceStatus other than OPENED maps to 0.
 */
package io.trtc.tuikit.atomicxcore.impl.device;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import io.trtc.tuikit.atomicxcore.api.device.AudioRoute;
import io.trtc.tuikit.atomicxcore.api.device.MirrorType;
import io.trtc.tuikit.atomicxcore.api.device.VideoOrientation;
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality;

/**
 * Declared abstract and holds only static state, so it is never meant to be instantiated.
 */
public abstract class DeviceEnumSwitchMap {

    /**
     * Each array has exactly one slot per constant of its enum, so indexing by ordinal() cannot go
     * out of bounds; a result of 0 means "not one of the listed cases".
     */
    public static final int[] MIRROR_TYPES;
    public static final int[] ERRORS;
    public static final int[] AUDIO_ROUTES;
    public static final int[] VIDEO_QUALITIES;
    public static final int[] VIDEO_ORIENTATIONS;
    public static final int[] NETWORK_QUALITIES;
    public static final int[] DEVICE_STATUSES;

    static {
        // The array is sized from values().length at load time, so constants added to the enum
        // later still get a slot holding 0.
        int[] mirrorTypes = new int[MirrorType.values().length];
        // Each assignment sits in its own try block, so if the enum class loaded at run time lacks
        // one constant, only that entry is skipped and the remaining entries are still filled.
        try {
            mirrorTypes[MirrorType.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mirrorTypes[MirrorType.ENABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mirrorTypes[MirrorType.DISABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Publishing to the final static only after every slot is written means readers never see
        // a partly filled table.
        MIRROR_TYPES = mirrorTypes;
        // Error codes run from 1 for SUCCESS through 8 for
        // OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN; any other Error constant maps to 0.
        int[] errors = new int[TUICommonDefine.Error.values().length];
        try {
            errors[TUICommonDefine.Error.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.CAMERA_OCCUPIED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.MICROPHONE_OCCUPIED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.CAMERA_DEVICE_EMPTY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.MICROPHONE_DEVICE_EMPTY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        ERRORS = errors;
        // Only EARPIECE (1) and SPEAKERPHONE (2) are listed; any other AudioRoute constant reads
        // 0.
        int[] audioRoutes = new int[AudioRoute.values().length];
        try {
            audioRoutes[AudioRoute.EARPIECE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            audioRoutes[AudioRoute.SPEAKERPHONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        AUDIO_ROUTES = audioRoutes;
        // Qualities are numbered in ascending resolution, 360p → 1 up to 1080p → 4.
        int[] videoQualities = new int[VideoQuality.values().length];
        try {
            videoQualities[VideoQuality.QUALITY_360P.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            videoQualities[VideoQuality.QUALITY_540P.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            videoQualities[VideoQuality.QUALITY_720P.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            videoQualities[VideoQuality.QUALITY_1080P.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        VIDEO_QUALITIES = videoQualities;
        // LANDSCAPE maps to 1 and PORTRAIT to 2.
        int[] videoOrientations = new int[VideoOrientation.values().length];
        try {
            videoOrientations[VideoOrientation.LANDSCAPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            videoOrientations[VideoOrientation.PORTRAIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        VIDEO_ORIENTATIONS = videoOrientations;
        // Seven levels run from UNKNOWN → 1 through DOWN → 7, in the order they are listed here.
        int[] networkQualities = new int[TUICommonDefine.NetworkQuality.values().length];
        try {
            networkQualities[TUICommonDefine.NetworkQuality.UNKNOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.EXCELLENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.GOOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.POOR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.BAD.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.VERY_BAD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.DOWN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        NETWORK_QUALITIES = networkQualities;
        // Only OPENED is mapped (to 1), so every other device status reads as 0.
        int[] deviceStatuses = new int[TUIRoomDefine.DeviceStatus.values().length];
        try {
            deviceStatuses[TUIRoomDefine.DeviceStatus.OPENED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        DEVICE_STATUSES = deviceStatuses;
    }

}
