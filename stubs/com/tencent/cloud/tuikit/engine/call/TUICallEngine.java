// Stand-in for the call engine (no media): log-in, views bound and experimental calls are recorded
// in EngineServer; calls and their events come from EngineServer's remote side.
package com.tencent.cloud.tuikit.engine.call;

import android.content.Context;

import com.tencent.cloud.tuikit.engine.EngineServer;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.impl.call.TUICallEngineJni;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUICallEngine {
    private static final TUICallEngine instance = new TUICallEngine();
    public final List<TUICallObserver> observers = new CopyOnWriteArrayList<>();

    /** The one engine of this process; the context is not kept. */
    public static TUICallEngine createInstance(Context context) {
        return instance;
    }

    public static TUICallEngine sharedInstance() {
        return instance;
    }

    public void addObserver(TUICallObserver observer) {
        observers.add(observer);
    }

    public void init(int sdkAppId, String userId, String userSig, TUICommonDefine.Callback callback) {
        if (userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            callback.onError(TUICommonDefine.Error.INVALID_PARAMETER.getValue(), "userId and userSig are required");
            return;
        }
        EngineServer.calls.loginUser = userId;
        callback.onSuccess();
    }

    /**
     * Records the call's JSON; "setLocalView" binds the view whose handle TUICallEngineJni gave as
     * the self preview.
     */
    public void callExperimentalAPI(String jsonStr) {
        // Apart from setLocalView, the JSON is only recorded here and nothing is carried out,
        // whereas the real engine passes every experimental call on to its SDK.
        EngineServer.calls.experimentalCalls.add(jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            if ("setLocalView".equals(json.optString("api"))) {
                Object view = TUICallEngineJni.getObject(json.getJSONObject("params").getLong("videoView"));
                EngineServer.calls.localView = (TUIVideoView) view;
            }
        } catch (JSONException ignored) {
            // Not JSON that names a view: only recorded.
        }
    }

    public void startRemoteView(String userId, TUIVideoView videoView, TUICommonDefine.PlayCallback callback) {
        EngineServer.calls.remoteViews.put(userId, videoView);
        // Only the view is recorded before onPlaying is reported, whereas the real engine plays
        // the user's remote video into the view.
        callback.onPlaying(userId);
    }

    public void stopRemoteView(String userId) {
        EngineServer.calls.remoteViews.remove(userId);
    }

    public void setBlurBackground(int level, TUICommonDefine.Callback callback) {
        EngineServer.calls.blurLevel = level;
        callback.onSuccess();
    }

    public void enableMultiDeviceAbility(boolean enable, TUICommonDefine.Callback callback) {
        EngineServer.calls.multiDevice = enable;
        callback.onSuccess();
    }
}
