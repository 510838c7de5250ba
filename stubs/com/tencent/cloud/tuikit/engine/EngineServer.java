// Stand-in for the engine's devices and server side (no media), not part of the real engine: it
// records what the engine is told (devices opened, views bound, streams played, volumes, rooms'
// users and roles, likes, music) and lets an example or a test act as the devices or as other
// users (a busy camera, a user entering a live, likes, network reports, music progress).
package com.tencent.cloud.tuikit.engine;

import android.view.View;

import com.tencent.cloud.tuikit.engine.call.TUICallEngine;
import com.tencent.cloud.tuikit.engine.call.TUICallObserver;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class EngineServer {
    /** What the local devices are doing, as the engine was told. */
    public static final class Devices {
        public boolean cameraAvailable = true;
        public boolean microphoneAvailable = true;
        public boolean microphoneOpen;
        public boolean cameraOpen;
        public boolean frontCamera = true;
        public boolean screenSharing;
        public boolean systemAudioSharing;
        public TUIRoomDefine.AudioRoute audioRoute = TUIRoomDefine.AudioRoute.SPEAKERPHONE;
        public TUIRoomDefine.VideoQuality videoQuality = TUIRoomDefine.VideoQuality.Q_540P;
        public TUIRoomDefine.ResolutionMode resolutionMode = TUIRoomDefine.ResolutionMode.PORTRAIT;
        public TUIRoomDefine.MirrorType mirrorType = TUIRoomDefine.MirrorType.AUTO;
        public View cameraTestView;
        public int captureVolume = 100;
        public int outputVolume = 100;
    }

    /** A live or room on the server: its users by ID, those muted in its chat, and its likes. */
    public static final class Room {
        public final Map<String, TUIRoomDefine.UserInfo> users = new LinkedHashMap<>();
        public final Set<String> messageDisabled = new LinkedHashSet<>();
        public int likes;
    }

    /** What the call engine was told: who logged in, the views bound, the experimental calls. */
    public static final class Calls {
        public String loginUser;
        public TUIVideoView localView;
        public final Map<String, TUIVideoView> remoteViews = new HashMap<>();
        public final List<String> experimentalCalls = new ArrayList<>();
        public int blurLevel;
        public boolean multiDevice;
    }

    public static Devices devices = new Devices();
    public static Calls calls = new Calls();
    public static final Map<String, Room> rooms = new HashMap<>();

    private EngineServer() {
    }

    /** Forgets every room and resets the devices; the engine's observers stay. */
    public static synchronized void reset() {
        devices = new Devices();
        calls = new Calls();
        rooms.clear();
    }

    public static synchronized Room room(String roomId) {
        return rooms.computeIfAbsent(roomId, id -> new Room());
    }

    /** A user enters a live or room; the first user of a room owns it. */
    public static void enterRoom(String roomId, String userId, String userName) {
        TUIRoomDefine.UserInfo user = new TUIRoomDefine.UserInfo();
        user.userId = userId;
        user.userName = userName;
        synchronized (EngineServer.class) {
            Room room = room(roomId);
            user.userRole = room.users.isEmpty() ? TUIRoomDefine.Role.ROOM_OWNER : TUIRoomDefine.Role.GENERAL_USER;
            room.users.put(userId, user);
        }
        if (!userId.equals(TUIRoomEngine.getSelfInfo().userId)) {
            for (TUIRoomObserver observer : TUIRoomEngine.sharedInstance().observers) {
                observer.onRemoteUserEnterRoom(roomId, user);
            }
        }
    }

    public static void leaveRoom(String roomId, String userId) {
        TUIRoomDefine.UserInfo user;
        synchronized (EngineServer.class) {
            user = room(roomId).users.remove(userId);
        }
        if (user != null) {
            for (TUIRoomObserver observer : TUIRoomEngine.sharedInstance().observers) {
                observer.onRemoteUserLeaveRoom(roomId, user);
            }
        }
    }

    /** A user in the live sends likes. */
    public static void sendLikes(String roomId, String userId, int count) {
        TUIRoomDefine.UserInfo sender;
        int total;
        synchronized (EngineServer.class) {
            Room room = room(roomId);
            sender = room.users.get(userId);
            room.likes += count;
            total = room.likes;
        }
        for (TUIRoomObserver observer : TUIRoomEngine.sharedInstance().observers) {
            observer.onLikesReceived(roomId, sender, count, total);
        }
    }

    public static void reportNetworkQuality(String userId, TUICommonDefine.NetworkQuality quality, int upLoss,
            int downLoss, int delay) {
        for (TUIRoomObserver observer : TUIRoomEngine.sharedInstance().observers) {
            observer.onUserNetworkQualityChanged(userId, quality, upLoss, downLoss, delay);
        }
    }

    /** The camera or microphone stops, as when another app takes it. */
    public static void loseDevice(boolean isCamera) {
        synchronized (EngineServer.class) {
            if (isCamera) {
                devices.cameraOpen = false;
            } else {
                devices.microphoneOpen = false;
            }
        }
        for (TUIRoomObserver observer : TUIRoomEngine.sharedInstance().observers) {
            observer.onLocalDeviceStatusChanged(isCamera, TUIRoomDefine.DeviceStatus.CLOSED_BY_SELF);
        }
    }

    private static List<TUICallObserver> callObservers() {
        return TUICallEngine.sharedInstance().observers;
    }

    /** A call from callerId to the callees rings. */
    public static void receiveCall(String callerId, List<String> calleeIds, TUICommonDefine.MediaType mediaType) {
        for (TUICallObserver observer : callObservers()) {
            observer.onCallReceived(callerId, calleeIds, mediaType);
        }
    }

    public static void joinCall(String userId) {
        for (TUICallObserver observer : callObservers()) {
            observer.onUserJoin(userId);
        }
    }

    public static void leaveCall(String userId) {
        for (TUICallObserver observer : callObservers()) {
            observer.onUserLeave(userId);
        }
    }

    public static void endCall() {
        for (TUICallObserver observer : callObservers()) {
            observer.onCallEnd();
        }
    }

    public static void setVideoAvailable(String userId, boolean available) {
        for (TUICallObserver observer : callObservers()) {
            observer.onUserVideoAvailable(userId, available);
        }
    }

    public static void reportCallNetworkQuality(String userId, TUICommonDefine.NetworkQuality quality) {
        TUICommonDefine.NetworkQualityInfo info = new TUICommonDefine.NetworkQualityInfo();
        info.userId = userId;
        info.quality = quality;
        for (TUICallObserver observer : callObservers()) {
            observer.onUserNetworkQualityChanged(Collections.singletonList(info));
        }
    }

    public static void reportVolumes(Map<String, Integer> volumes) {
        for (TUICallObserver observer : callObservers()) {
            observer.onUserVoiceVolumeChanged(volumes);
        }
    }
}
