// Stand-in for the room engine (no media): local devices and lives, recorded in EngineServer.
// The logged-in user is the chat SDK's. Callbacks run at once on the calling thread.
package com.tencent.cloud.tuikit.engine.room;

import android.view.View;

import com.tencent.cloud.tuikit.engine.EngineServer;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.imsdk.v2.V2TIMManager;

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIRoomEngine {
    private static final TUIRoomEngine instance = new TUIRoomEngine();
    public final List<TUIRoomObserver> observers = new CopyOnWriteArrayList<>();
    private final TUIMusicPlayer musicPlayer = new TUIMusicPlayer();
    private final TUIConferenceInvitationManager invitationManager = new TUIConferenceInvitationManager();
    private final TUIConferenceListManager listManager = new TUIConferenceListManager();

    public static TUIRoomEngine sharedInstance() {
        return instance;
    }

    /** The logged-in user, as the chat SDK and the rooms know it. */
    public static TUIRoomDefine.UserInfo getSelfInfo() {
        // Only userId is set in this stub, so userName and avatarUrl stay empty and userRole stays
        // GENERAL_USER, whereas the real engine fills in the logged-in user's profile.
        TUIRoomDefine.UserInfo info = new TUIRoomDefine.UserInfo();
        String userId = V2TIMManager.getInstance().getLoginUser();
        info.userId = userId == null ? "" : userId;
        return info;
    }

    public void addObserver(TUIRoomObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(TUIRoomObserver observer) {
        observers.remove(observer);
    }

    public TUIMusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    public TUIConferenceInvitationManager getConferenceInvitationManager() {
        return invitationManager;
    }

    public TUIConferenceListManager getConferenceListManager() {
        return listManager;
    }

    /** Asks the admin to let the logged-in user open a device; the answer comes from EngineServer. */
    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice device, int timeout,
            TUIRoomDefine.RequestCallback callback) {
        // The timeout argument is ignored in this stub, so no timer ends the request, whereas the
        // real engine calls onTimeout once timeout seconds pass unanswered, with 0 meaning no
        // timeout.
        return EngineServer.sendRequest(null, device, callback);
    }

    /** Asks a user of the room to open a device; the answer comes from EngineServer. */
    public TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, int timeout,
            TUIRoomDefine.RequestCallback callback) {
        // As with the request to the admin, timeout is ignored here, whereas the real engine ends
        // an unanswered request with onTimeout after timeout seconds.
        return EngineServer.sendRequest(userId, device, callback);
    }

    /** Cancels a request that the logged-in user sent and that is still unanswered. */
    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        TUIRoomDefine.RequestCallback pending = EngineServer.sentRequests.remove(requestId);
        if (pending == null) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER, "no pending request " + requestId);
            return;
        }
        callback.onSuccess();
        pending.onCancelled(requestId, "");
    }

    /** Answers a request that another user sent and that is still open. */
    public void responseRemoteRequest(String requestId, boolean agree, TUIRoomDefine.ActionCallback callback) {
        TUIRoomDefine.Request request = EngineServer.receivedRequests.remove(requestId);
        if (request == null) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER, "no open request " + requestId);
            return;
        }
        EngineServer.responses.put(requestId, agree);
        callback.onSuccess();
    }

    public void setLocalVideoView(View view) {
        EngineServer.devices.localVideoView = view;
    }

    /** Binds (or, with null, unbinds) the view that a user's stream plays in. */
    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType, View view) {
        String key = userId + "/" + streamType;
        if (view == null) {
            EngineServer.devices.remoteViews.remove(key);
        } else {
            EngineServer.devices.remoteViews.put(key, view);
        }
    }

    public void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType,
            TUIRoomDefine.PlayCallback callback) {
        EngineServer.devices.playing.add(userId + "/" + streamType);
        // This stub reports onPlaying at once and never onLoading or onPlayError, whereas the real
        // engine reports loading until the stream's first frame arrives, and reports errors when
        // playback fails.
        callback.onPlaying(userId);
    }

    public void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        EngineServer.devices.playing.remove(userId + "/" + streamType);
    }

    /** The live's seats and layout template, as EngineServer keeps them. */
    public TUIRoomDefine.LiveLayout getLiveLayout(String roomId) {
        synchronized (EngineServer.class) {
            return EngineServer.room(roomId).layout;
        }
    }

    public void enableSystemAudioSharing(boolean enable) {
        EngineServer.devices.systemAudioSharing = enable;
    }

    /**
     * Records the call and answers {"api", "code": 0}; queryPlaybackQualityList answers with the
     * playback qualities that EngineServer gives the live.
     */
    public void callExperimentalAPI(String jsonStr, TUIRoomDefine.ExperimentalAPIResponseCallback callback) {
        EngineServer.calls.experimentalCalls.add(jsonStr);
        try {
            org.json.JSONObject request = new org.json.JSONObject(jsonStr);
            org.json.JSONObject response = new org.json.JSONObject().put("api", request.optString("api")).put("code", 0);
            if ("queryPlaybackQualityList".equals(request.optString("api"))) {
                String roomId = request.getJSONObject("params").optString("roomId");
                response.put("data", new org.json.JSONArray(EngineServer.room(roomId).playbackQualities));
            }
            if (callback != null) {
                callback.onResponse(response.toString());
            }
        } catch (org.json.JSONException e) {
            if (callback != null) {
                callback.onResponse("{\"code\":" + TUICommonDefine.Error.INVALID_PARAMETER.getValue() + "}");
            }
        }
    }

    /** The engine's JSON API: records the call and answers that the stand-in has no such api. */
    public void callAPI(String jsonStr, TUIRoomDefine.JsonAPIResponseCallback callback) {
        EngineServer.calls.experimentalCalls.add(jsonStr);
        callback.onResponse(TUICommonDefine.Error.FAILED.getValue(), "not supported by the engine stand-in", "");
    }

    public void openLocalMicrophone(TUIRoomDefine.ActionCallback callback) {
        EngineServer.Devices devices = EngineServer.devices;
        if (!devices.microphoneAvailable) {
            callback.onError(TUICommonDefine.Error.MICROPHONE_OCCUPIED, "microphone is occupied");
            return;
        }
        devices.microphoneOpen = true;
        callback.onSuccess();
    }

    public void closeLocalMicrophone() {
        EngineServer.devices.microphoneOpen = false;
    }

    public void openLocalCamera(boolean isFront, TUIRoomDefine.VideoQuality quality, TUIRoomDefine.ActionCallback callback) {
        EngineServer.Devices devices = EngineServer.devices;
        if (!devices.cameraAvailable) {
            callback.onError(TUICommonDefine.Error.CAMERA_OCCUPIED, "camera is occupied");
            return;
        }
        devices.cameraOpen = true;
        devices.frontCamera = isFront;
        devices.videoQuality = quality;
        callback.onSuccess();
    }

    public void closeLocalCamera() {
        EngineServer.devices.cameraOpen = false;
    }

    public void switchCamera(boolean isFront) {
        EngineServer.devices.frontCamera = isFront;
    }

    public void setAudioRoute(TUIRoomDefine.AudioRoute route) {
        EngineServer.devices.audioRoute = route;
    }

    public void startScreenSharing() {
        EngineServer.devices.screenSharing = true;
    }

    public void stopScreenSharing() {
        EngineServer.devices.screenSharing = false;
    }

    public void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        EngineServer.devices.videoQuality = quality;
    }

    public void setVideoResolutionMode(TUIRoomDefine.ResolutionMode mode) {
        EngineServer.devices.resolutionMode = mode;
    }

    public void setLocalVideoMirror(TUIRoomDefine.MirrorType type) {
        EngineServer.devices.mirrorType = type;
    }

    public void setCaptureVolume(int volume) {
        EngineServer.devices.captureVolume = volume;
    }

    public void setOutputVolume(int volume) {
        EngineServer.devices.outputVolume = volume;
    }

    /** Previews the camera in the view without publishing it. */
    public void startCameraDeviceTest(View view, TUIRoomDefine.ActionCallback callback) {
        if (!EngineServer.devices.cameraAvailable) {
            callback.onError(TUICommonDefine.Error.CAMERA_OCCUPIED, "camera is occupied");
            return;
        }
        EngineServer.devices.cameraTestView = view;
        callback.onSuccess();
    }

    public void stopCameraDeviceTest() {
        EngineServer.devices.cameraTestView = null;
    }

    /** A page of the live's users, from position nextSequence. */
    public void getUserList(String roomId, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        TUIRoomDefine.UserListResult result = new TUIRoomDefine.UserListResult();
        synchronized (EngineServer.class) {
            List<TUIRoomDefine.UserInfo> users = new java.util.ArrayList<>(EngineServer.room(roomId).users.values());
            int from = (int) Math.min(nextSequence, users.size());
            int to = Math.min(from + 100, users.size());
            result.userInfoList.addAll(users.subList(from, to));
            result.nextSequence = to < users.size() ? to : 0;
        }
        callback.onSuccess(result);
    }

    /** Checks that the logged-in user may manage the target in the live: owner over all, admin over plain users. */
    private static boolean manages(String roomId, String userId, TUIRoomDefine.ActionCallback callback) {
        EngineServer.Room room = EngineServer.room(roomId);
        TUIRoomDefine.UserInfo self = room.users.get(getSelfInfo().userId);
        TUIRoomDefine.UserInfo target = room.users.get(userId);
        if (target == null) {
            callback.onError(TUICommonDefine.Error.USER_NOT_EXIST, userId + " is not in " + roomId);
            return false;
        }
        if (self == null || self == target || self.userRole.ordinal() >= target.userRole.ordinal()) {
            callback.onError(TUICommonDefine.Error.PERMISSION_DENIED, "no permission over " + userId);
            return false;
        }
        return true;
    }

    public void kickRemoteUserOutOfRoom(String roomId, String userId, TUIRoomDefine.ActionCallback callback) {
        synchronized (EngineServer.class) {
            if (!manages(roomId, userId, callback)) {
                return;
            }
        }
        EngineServer.leaveRoom(roomId, userId);
        callback.onSuccess();
    }

    /** The owner makes a user a manager or a plain user. */
    public void changeUserRole(String roomId, String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        synchronized (EngineServer.class) {
            EngineServer.Room room = EngineServer.room(roomId);
            TUIRoomDefine.UserInfo self = room.users.get(getSelfInfo().userId);
            if (self == null || self.userRole != TUIRoomDefine.Role.ROOM_OWNER) {
                callback.onError(TUICommonDefine.Error.PERMISSION_DENIED, "only the owner changes roles");
                return;
            }
            if (!manages(roomId, userId, callback)) {
                return;
            }
            room.users.get(userId).userRole = role;
        }
        callback.onSuccess();
    }

    public void disableSendingMessageByAdmin(String roomId, String userId, boolean isDisable,
            TUIRoomDefine.ActionCallback callback) {
        synchronized (EngineServer.class) {
            if (!manages(roomId, userId, callback)) {
                return;
            }
            if (isDisable) {
                EngineServer.room(roomId).messageDisabled.add(userId);
            } else {
                EngineServer.room(roomId).messageDisabled.remove(userId);
            }
        }
        callback.onSuccess();
    }

    /** The logged-in user sends likes in a live that it is in. */
    public void sendLike(String roomId, int count, TUIRoomDefine.ActionCallback callback) {
        String self = getSelfInfo().userId;
        synchronized (EngineServer.class) {
            if (!EngineServer.room(roomId).users.containsKey(self)) {
                callback.onError(TUICommonDefine.Error.USER_NOT_EXIST, "not in " + roomId);
                return;
            }
        }
        EngineServer.sendLikes(roomId, self, count);
        callback.onSuccess();
    }
}
