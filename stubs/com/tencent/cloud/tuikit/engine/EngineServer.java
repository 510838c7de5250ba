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
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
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
        public View localVideoView;
        /** Views bound to users' streams, by "userId/streamType". */
        public final Map<String, View> remoteViews = new HashMap<>();
        /** The streams playing, as "userId/streamType". */
        public final Set<String> playing = new LinkedHashSet<>();
        public int captureVolume = 100;
        public int outputVolume = 100;
    }

    /** A live or room on the server: its users by ID, those muted in its chat, and its likes. */
    public static final class Room {
        public final Map<String, TUIRoomDefine.UserInfo> users = new LinkedHashMap<>();
        public final Set<String> messageDisabled = new LinkedHashSet<>();
        public final List<TUIConferenceInvitationManager.Invitation> invitations = new ArrayList<>();
        /** The qualities the live is transcoded to, such as 1080, 720. */
        public final List<Integer> playbackQualities = new ArrayList<>();
        public int likes;
        public TUIRoomDefine.LiveLayout layout = new TUIRoomDefine.LiveLayout();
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

    /** Requests the logged-in user sent, by ID, until answered, cancelled or timed out. */
    public static final Map<String, TUIRoomDefine.RequestCallback> sentRequests = new HashMap<>();
    /** Requests other users sent to the logged-in user, by ID, until answered, cancelled or timed out. */
    public static final Map<String, TUIRoomDefine.Request> receivedRequests = new HashMap<>();
    /** The logged-in user's answers to received requests. */
    public static final Map<String, Boolean> responses = new HashMap<>();
    private static int lastRequestId;

    public static Devices devices = new Devices();
    public static Calls calls = new Calls();
    public static final Map<String, Room> rooms = new HashMap<>();
    /** Scheduled conferences, as their owners scheduled them. */
    public static final List<TUIConferenceListManager.ConferenceInfo> conferences = new ArrayList<>();

    private EngineServer() {
    }

    /** Forgets every room and resets the devices; the engine's observers stay. */
    public static synchronized void reset() {
        devices = new Devices();
        calls = new Calls();
        rooms.clear();
        conferences.clear();
        sentRequests.clear();
        receivedRequests.clear();
        responses.clear();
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

    /** The live's seats and template change, as when a guest takes a seat. */
    public static void setLiveLayout(String roomId, TUIRoomDefine.LiveLayout layout) {
        synchronized (EngineServer.class) {
            room(roomId).layout = layout;
        }
        for (TUIRoomObserver observer : TUIRoomEngine.sharedInstance().observers) {
            observer.onLiveLayoutChanged(roomId);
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

    private static final TUIRoomDefine.RequestAction[] APPLICATIONS = {
        TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE,
        TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA,
        TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE};
    private static final TUIRoomDefine.RequestAction[] INVITATIONS = {
        TUIRoomDefine.RequestAction.REMOTE_USER_ON_SEAT_OPEN_MICROPHONE,
        TUIRoomDefine.RequestAction.REMOTE_USER_ON_SEAT_OPEN_CAMERA,
        TUIRoomDefine.RequestAction.REMOTE_USER_ON_SEAT_OPEN_SCREEN_SHARE};

    /** Sends a request of the logged-in user: an invitation to userId, or, with no user, an application. */
    public static synchronized TUIRoomDefine.Request sendRequest(String userId, TUIRoomDefine.MediaDevice device,
            TUIRoomDefine.RequestCallback callback) {
        TUIRoomDefine.Request request = new TUIRoomDefine.Request();
        request.requestId = "req-" + (++lastRequestId);
        request.requestAction = (userId == null ? APPLICATIONS : INVITATIONS)[device.ordinal()];
        request.userId = userId == null ? "" : userId;
        request.timestamp = System.currentTimeMillis();
        sentRequests.put(request.requestId, callback);
        return request;
    }

    /** The other side answers a request that the logged-in user sent: accepted, rejected, or let time out. */
    public static void answerRequest(String requestId, Boolean accepted) {
        TUIRoomDefine.RequestCallback callback;
        synchronized (EngineServer.class) {
            callback = sentRequests.remove(requestId);
        }
        if (callback == null) {
            return;
        }
        if (accepted == null) {
            callback.onTimeout(requestId, "");
        } else if (accepted) {
            callback.onAccepted(requestId, "");
        } else {
            callback.onRejected(requestId, "", "");
        }
    }

    /**
     * Another user sends the logged-in user a request about a device: an application to open its
     * own, or (invitation true) an invitation to open the logged-in user's.
     */
    public static TUIRoomDefine.Request receiveRequest(String fromUserId, String fromUserName, TUIRoomDefine.MediaDevice device,
            boolean invitation) {
        TUIRoomDefine.Request request = new TUIRoomDefine.Request();
        synchronized (EngineServer.class) {
            request.requestId = "req-" + (++lastRequestId);
            request.requestAction = (invitation ? INVITATIONS : APPLICATIONS)[device.ordinal()];
            request.userId = fromUserId;
            request.userName = fromUserName;
            request.timestamp = System.currentTimeMillis();
            receivedRequests.put(request.requestId, request);
        }
        for (TUIRoomObserver observer : TUIRoomEngine.sharedInstance().observers) {
            observer.onRequestReceived(request);
        }
        return request;
    }

    /** The sender cancels a received request, or (cancelled false) it times out. */
    public static void endReceivedRequest(String requestId, boolean cancelled) {
        TUIRoomDefine.Request request;
        synchronized (EngineServer.class) {
            request = receivedRequests.remove(requestId);
        }
        if (request == null) {
            return;
        }
        TUIRoomDefine.UserInfo sender = new TUIRoomDefine.UserInfo();
        sender.userId = request.userId;
        sender.userName = request.userName;
        for (TUIRoomObserver observer : TUIRoomEngine.sharedInstance().observers) {
            if (cancelled) {
                observer.onRequestCancelled(request, sender);
            } else {
                observer.onRequestTimeout(request);
            }
        }
    }
}
