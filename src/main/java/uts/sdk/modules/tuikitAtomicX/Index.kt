/*
 * Exposes top-level functions that uni-app JS calls to reach native room, call, hybrid-bridge,
 * float-view, picker and reporting features, with a thin ByJs wrapper for most operations. Most
 * wrappers post their work to the "main" dispatcher, so JS may call them from any thread. Hybrid
 * events arrive through one shared HybridBridge and fan out through HybridListenerMap, which
 * addListener and removeListener keep in step with native registration. Engine-bridge events
 * follow the same plan through a single lazily created observer and the bridgeObservers map.
 * Top-level initializers report the platform and framework once, when the file is first used.
 */
package uts.sdk.modules.tuikitAtomicX

import android.content.Context
import android.content.Intent

import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.InteractionMetrics

import org.json.JSONObject

import uts.sdk.modules.atomicx.kotlin.AlbumPickerManager
import uts.sdk.modules.atomicx.kotlin.CallEngineManager
import uts.sdk.modules.atomicx.kotlin.EngineBridge
import uts.sdk.modules.atomicx.kotlin.ExperimentalApiInvoker
import uts.sdk.modules.atomicx.kotlin.FloatViewManager
import uts.sdk.modules.atomicx.kotlin.Logger
import uts.sdk.modules.atomicx.kotlin.SystemImagePicker

val CALL_TAG = "CallRenderView"
val STREAM_TAG = "LiveRenderView"
val SVGA_TAG = "SvgaPlayer"
var liveID: Any = ""

/**
 * Evaluated once, with the other top-level properties, when this file's class is first
 * initialized, so the platform and framework are reported before any exported function runs.
 */
val runBlock1 = run {
    DataReport.reportUIPlatform(52)
    DataReport.setFramework(UNI_APP_FRAMEWORK)
}
/**
 * This single app context is shared by the hybrid bridge, the call engine and the float view.
 */
val context = UTSAndroid.getAppContext() as Context
/**
 * reportMetrics looks up these names; a name missing from this map is never reported.
 */
val MetricsMap = Map<String, Number>(_uA(
    _uA("ROOM_STATE", 1201),
    _uA("ROOM_PARTICIPANT_STATE", 1202),
    _uA("ROOM_SCENE", 1205)
))

// ----------------------- hybrid 事件监听 ----------------------------- //
val HybridListenerMap = Map<String, Map<String, (res: String) -> Unit>>()
// 按监听 key 把原生事件分发给已注册的监听器
val hybridBridge = HybridBridge(context, fun(key: String, data: String) {
    // Events for a key with no registered JS listener are dropped.
    val listenerMap = HybridListenerMap.get(key) ?: return
    // Every listener under the key gets the same data string, whatever its listenerID.
    listenerMap.forEach(fun(listener) {
        listener(data)
    })
})
/**
 * Per listener key, the listenerID passed when the native listener was first added, with null
 * stored as "".
 */
val firstNativeListenerIDMap = Map<String, String>()

// ----------------------- 上报组件应用场景 ----------------------------- //
val SceneMap = object : UTSJSONObject() {
    var CHAT_INVOKE_CALL: InteractionMetrics = InteractionMetrics.CHAT_INVOKE_CALL
    var CHAT_INVOKE_ROOM: InteractionMetrics = InteractionMetrics.CHAT_INVOKE_ROOM
}

// ----------------------- 画廊选图 ----------------------- //
val runBlock2 = run {
    // The handler ignores every activity result.
    UTSAndroid.onAppActivityResult(fun(requestCode: Int, resultCode: Int, data: Intent?) {
    })
}

// ----------------------- engine bridge 接口 ----------------------------- //
// 记录 JS 侧 bridgeObserver 注册表，便于后续调用
val bridgeObservers = Map<String, (eventName: String, eventData: String) -> Unit>()

// native BridgeObserver 实例（单例，避免重复注册）
var nativeBridgeObserver: EngineBridge.Observer? = null

fun shareLog(row: Number) {
}
/**
 * 调用实验性接口
 */
fun hybirdCallExperimentalAPI(options: CallExperimentalAPIOptions) {
    // The JSON is handed over on the main dispatcher; if onResponse is null the response is
    // dropped.
    UTSAndroid.getDispatcher("main").async(fun(_) {
        ExperimentalApiInvoker.callExperimentalAPI(options.jsonData,
            object : TUIRoomDefine.ExperimentalAPIResponseCallback {
                override fun onResponse(jsonData: String) {
                    options.onResponse?.let {
                        it(jsonData)
                    }
                }
            })
    }, null)
}

/**
 * 开启多路转码特征
 */
fun enableMultiPlaybackQuality(enable: Boolean) {
    // The payload has the shape {"api": ..., "params": {...}}; if stringify returns null, an empty
    // string is sent. No onResponse is given, so the result is discarded.
    hybirdCallExperimentalAPI(
        CallExperimentalAPIOptions(
            jsonData = JSON.stringify(object : UTSJSONObject() {
                var api = "enableMultiPlaybackQuality"
                var params = _uO("enable" to enable)
            }) ?: ""))
}

/**
 * 查询多路转码转码参数
 */
fun queryPlaybackQualityList(roomId: String, onResponse: (jsonData: String) -> Unit) {
    // Same payload shape as above, but the caller's onResponse receives the engine's JSON reply.
    hybirdCallExperimentalAPI(
        CallExperimentalAPIOptions(
            jsonData = JSON.stringify(object : UTSJSONObject() {
                var api = "queryPlaybackQualityList"
                var params = _uO("roomId" to roomId)
            }) ?: "",
            onResponse
        ))
}

/**
 * 切流多路转码流参数
 */
fun switchPlaybackQuality(quality: Number, autoSwitch: Boolean) {
    // Both values travel in params; no response callback is attached.
    hybirdCallExperimentalAPI(
        CallExperimentalAPIOptions(
            jsonData = JSON.stringify(object : UTSJSONObject() {
                var api = "switchPlaybackQuality"
                var params = _uO("quality" to quality, "autoSwitch" to autoSwitch)
            }) ?: ""))
}

/**
 * 启动前台服务
 */
fun startForegroundService() {
    // This function and the three that follow each only post their action to the main dispatcher,
    // so they return before the action runs.
    UTSAndroid.getDispatcher("main").async(fun(_) {
        startForegroundServiceAction()
    }, null)
}

/**
 * 停止前台服务
 */
fun stopForegroundService() {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        stopForegroundServiceAction()
    }, null)
}

/**
 * 启动前台服务（语音聊天专用）
 */
fun startAudioForegroundService() {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        startAudioForegroundServiceAction()
    }, null)
}

/**
 * 停止前台服务（语音聊天专用）
 */
fun stopAudioForegroundService() {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        stopAudioForegroundServiceAction()
    }, null)
}

/**
 * Example: store "RoomStore", name "onUsers", id "abc" gives "RoomStore_onUsers_abc". addListener
 * and removeListener pass "" when createStoreParams is absent, giving "RoomStore_onUsers_".
 */
fun genListenerKey(store: String, name: String, id: String?): String {
    return store + "_" + name + "_" + id
}

/**
 * 添加 Hybrid src 监听器
 *
 * @param {HybridListenerOptions} options - see {@link HybridListenerOptions}
 * @param {Function} listener - 用于接收event事件的函数
 */
fun addListener(options: HybridListenerOptions, listener: (String) -> Unit) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        // params is serialized and parsed again only to read createStoreParams as a string; null
        // params become "{}", which yields "".
        var jsonObject = JSON.parse<UTSJSONObject>((if (options.params != null) JSON.stringify(options.params) else "{}") as String)
        var createStoreParams = jsonObject?.getString("createStoreParams") ?: ""
        var key = genListenerKey(options.store, options.name, createStoreParams)
        // A null listenerID is kept as "default"; adding again under the same ID replaces the
        // earlier listener.
        var listenerID = options.listenerID ?: "default"
        var typeListener = HybridListenerMap.get(key)
        // True only for the first listener under this key, which is the only case that registers
        // with the native bridge.
        var typeListenerInited = typeListener == null
        if (typeListener == null) {
            typeListener = Map<String, (String) -> Unit>()
        }
        typeListener.set(listenerID, listener)
        HybridListenerMap.set(key, typeListener)
        if (typeListenerInited) {
            // Kept so that removeListener can later send the same ID the native side saw.
            firstNativeListenerIDMap.set(key, options.listenerID ?: "")
            // The whole options object is sent, including the caller's own listenerID.
            hybridBridge.addListener(JSON.stringify(options))
        }
    }, null)
}

/**
 * 移除 Hybrid src 监听器
 *
 * @param {HybridListenerOptions} options - see {@link HybridListenerOptions}
 */
fun removeListener(options: HybridListenerOptions) {
    // The key must be derived exactly as in addListener, or the entry is not found and nothing is
    // removed.
    UTSAndroid.getDispatcher("main").async(fun(_) {
        var jsonObject = JSON.parse<UTSJSONObject>((if (options.params != null) JSON.stringify(options.params) else "{}") as String)
        var createStoreParams = jsonObject?.getString("createStoreParams") ?: ""
        var key = genListenerKey(options.store, options.name, createStoreParams)
        var listenerID = options.listenerID ?: "default"
        var typeListener = HybridListenerMap.get(key)
        if (typeListener != null) {
            // Deleting an unknown ID does nothing; the native listener stays while any JS listener
            // remains.
            typeListener.delete(listenerID)
            if (typeListener.size == 0) {
                // hybrid bridge 的监听器只支持添加一次
                // 所以取消监听时，需要传递 addLister 时的 listenerID 准确移除对应的监听器
                // 因此维护了一个 firstNativeListenerIDMap
                val firstNativeListenerID = firstNativeListenerIDMap.get(key) ?: ""
                firstNativeListenerIDMap.delete(key)
                // Native removal must carry the listenerID used when the native listener was
                // registered, not the caller's. If that first ID was null it was stored as "", and
                // null is sent back.
                if (firstNativeListenerID != "") {
                    options.listenerID = firstNativeListenerID
                } else {
                    options.listenerID = null
                }
                // After this the key has no native or JS listener, so a later addListener for it
                // registers natively again.
                hybridBridge.removeListener(JSON.stringify(options))
                HybridListenerMap.delete(key)
            }
        }
    }, null)
}

/**
 * 调用Hybrid api
 *
 * @param {String} options - api 调用参数（JSON 字符串）
 * @param {Function} callback - 调用 api 后执行的回调函数
 */
fun callAPI(options: String, callback: (String) -> Unit) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        console.log("callAPI: options:", options)
        val jsonObject = JSON.parse<UTSJSONObject>(options)
        val methodName = jsonObject?.getString("api") ?: ""
        // Screen-share calls also switch system audio sharing on the room engine before they are
        // forwarded.
        when (methodName) {
            "startScreenShare" -> TUIRoomEngine.sharedInstance().enableSystemAudioSharing(true)
            "stopScreenShare" -> TUIRoomEngine.sharedInstance().enableSystemAudioSharing(false)
        }
        // Every call, the screen-share ones included, goes to the hybrid bridge, which invokes
        // callback with the result string.
        hybridBridge.callAPI(options, callback)
    }, null)
}

/**
 * 上报uni-app面板化组件使用信息
 */
fun reportUIPlatform() {
    // Repeats the report made by runBlock1 at startup, on the calling thread.
    DataReport.reportUIPlatform(52)
}

/**
 * 上报组件应用场景
 *
 * @param {String} scene - SceneMap 中的场景名
 */
fun reportScene(scene: String) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        // scene must name a SceneMap field for the cast on the next line to succeed.
        var metrics = SceneMap.get(scene)
        DataReport.reportInteractionMetrics(metrics as InteractionMetrics)
    }, null)
}

fun reportMetrics(type: String) {
    // Unknown types return without reporting; for example "ROOM_SCENE" sends UIComponentType 1205
    // as a long.
    val metricsType = MetricsMap.get(type) ?: return
    // 拼接 Json 数据，用于上报面板化组件接入
    val data = JSONObject()
    data.put("UIComponentType", metricsType.toLong())
    // Runs on the caller's thread with no callback, so the outcome is not observed.
    V2TIMManager.getInstance().callExperimentalAPI("reportTUIFeatureUsage", data.toString(), null)
}

/**
 * 设置TUICallKit框架类型
 * 解释:
 * 1. 默认17
 * @param {Number} component - 框架类型
 */
fun setCallFramework(component: Number = 17) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        // component defaults to 17; the built params are serialized and passed to the call
        // engine's experimental API.
        val params = setCallFrameworkData(component)
        TUICallEngine.createInstance(context).callExperimentalAPI(JSON.stringify(params))
    }, null)
}

/**
 * 设置TUIKit框架类型
 * 解释:
 * 1. 默认21
 * @param {Number} component - 框架类型
 */
fun setFramework(component: Number = 21) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        val params = setFrameworkData(component)
        // Same flow for the room engine; component defaults to 21 and the reply callback is null.
        TUIRoomEngine.sharedInstance().callExperimentalAPI(JSON.stringify(params), null)
    }, null)
}

/**
 * 显示悬浮窗
 * @param {String} options - 悬浮窗配置（JSON 字符串）
 * @param {Function} listener - 用于接收悬浮窗状态回调
 */
fun startFloatView(options: String, listener: (Number, String) -> Unit) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        console.log("UTS_CallKit: startFloatView, options:", options)
        // Status codes and messages from the float view are passed straight to the JS listener.
        FloatViewManager.startFloatView(context, options, fun(code, message) {
            listener(code, message)
        })
    }, null)
}

/**
 * 停止悬浮窗
 */
fun stopFloatView() {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        FloatViewManager.stopFloatView()
    }, null)
}

/**
 * 监听悬浮窗点击事件
 * @param {Function} click - 用于监听悬浮窗点击事件
 */
fun addFloatViewListener(click: () -> Unit) {
    // 添加Listener
    FloatViewManager.addFloatViewListener(fun() {
        // Called on each click. The registration itself runs on the calling thread, not on the
        // main dispatcher.
        Logger.i("UTS_CallKit: addFloatViewListener: click")
        console.log("UTS_CallKit, addFloatViewListener: click")
        click()
    })
}

/**
 * 移除对悬浮窗的监听
 */
fun removeFloatViewListener() {
    // 移除Listener
    FloatViewManager.removeFloatViewListener()
}

/**
 * 系统震动
 */
fun startVibrating() {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        startVibratingAction()
    }, null)
}

/**
 * 停止震动
 */
fun stopVibrating() {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        stopVibratingAction()
    }, null)
}

/**
 * 初始化
 */
fun initCallEngine(sdkAppID: Number, userID: String, userSig: String) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        // sdkAppID is narrowed with toInt, so any fractional part is dropped.
        CallEngineManager.initEngine(context, sdkAppID.toInt(), userID, userSig)
    }, null)
}

fun setVirtualBackground(enable: Boolean) {
    // true maps to type 3 and false to 0. Failures are only logged, success is ignored, and the
    // call runs on the caller's thread.
    val type = if (enable) 3 else 0
    TUICallEngine.createInstance(context).setBlurBackground(type, object : TUICommonDefine.Callback {
        override fun onError(errorCode: Int, errorMessage: String) {
            console.log("setVirtualBackground failed, errorCode: ${errorCode}, message: ${errorMessage}")
        }
        override fun onSuccess() {
        }
    })
}

fun enableMultiDeviceAbility(enable: Boolean) {
    // As above, errors are only logged and nothing reports success back to the caller.
    TUICallEngine.createInstance(context).enableMultiDeviceAbility(enable, object : TUICommonDefine.Callback {
        override fun onError(errorCode: Int, errorMessage: String) {
            console.log("enableMultiDeviceAbility failed, errorCode: ${errorCode}, message: ${errorMessage}")
        }
        override fun onSuccess() {
        }
    })
}

/**
 * 打开原生相册组件。
 *
 * @param configJSON 选择器配置（JSON 字符串）
 * @param themeJSON 主题配置（JSON 字符串）
 * @param onPickConfirm 用户确认选择后的回调
 * @param onCancel 用户取消或 Activity 不可用时的回调
 */
fun showAlbumPicker(
    configJSON: String,
    themeJSON: String,
    sessionId: String,
    onPickConfirm: (jsonStr: String) -> Unit,
    onMediaProcessing: (jsonStr: String) -> Unit,
    onMediaProcessed: () -> Unit,
    onCancel: () -> Unit,
) {
    // With no current activity, onCancel runs at once and the picker never opens.
    val activity = UTSAndroid.getUniActivity() ?: run { onCancel(); return }
    AlbumPickerManager.shared.show(
        configJSON,
        themeJSON,
        sessionId,
        activity,
        onPickConfirm,
        onMediaProcessing,
        onMediaProcessed,
        onCancel
    )
}

/**
 * 手动打开系统相册选择单张图片。
 *
 * @param onSuccess 选择成功的回调
 * @param onCancel 用户取消或 Activity 不可用时的回调
 */
fun pickSingleImageFromAlbum(
    onSuccess: (tempFilePath: String) -> Unit,
    onCancel: () -> Unit
) {
    // Same fallback: no activity means an immediate onCancel.
    val activity = UTSAndroid.getUniActivity() ?: run { onCancel(); return }
    SystemImagePicker.pickSingleImage(activity, onSuccess, onCancel)
}

// ----------------------------- 日志文件管理 ------------------------ //
fun fetchLogFileList(): String {
    // Always returns an empty JSON array string.
    return "[]"
}

// ----------------------------- engine bridge ------------------------ //
fun invokeEngineBridgeApi(api: String, params: String, callback: (code: Number, message: String, data: String) -> Unit) {
    // Null message or data reaches JS as "", so JS always receives three values.
    UTSAndroid.getDispatcher("main").async(fun(_) {
        EngineBridge.invoke(api, params, object : EngineBridge.ResultCallback {
            override fun onResult(code: Int, message: String?, data: String?) {
                callback(code, message ?: "", data ?: "")
            }
        })
    }, null)
}

fun addEngineBridgeObserver(listenerID: String, callback: (eventName: String, jsonData: String) -> Unit) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        // One native observer serves all JS callbacks; it is created on the first add and reused
        // after that.
        if (nativeBridgeObserver == null) {
            val observer = object : EngineBridge.Observer {
                override fun onEngineEvent(eventName: String?, jsonData: String?) {
                    val name = eventName ?: ""
                    val data = jsonData ?: ""
                    // Every registered JS callback gets every engine event.
                    bridgeObservers.forEach(fun(fn) { fn(name, data) })
                }
            }
            nativeBridgeObserver = observer
            EngineBridge.addObserver(observer)
        }
        // A repeated listenerID replaces the earlier callback.
        bridgeObservers.set(listenerID, callback)
    }, null)
}

fun removeEngineBridgeObserver(listenerID: String) {
    UTSAndroid.getDispatcher("main").async(fun(_) {
        bridgeObservers.delete(listenerID)
        val observer = nativeBridgeObserver
        // The native observer is detached only when the last JS callback is gone; the next add
        // creates a new one.
        if (bridgeObservers.size == 0 && observer != null) {
            EngineBridge.removeObserver(observer)
            nativeBridgeObserver = null
        }
    }, null)
}

// ----------------------------- JS 调用入口 ------------------------ //
fun hybirdCallExperimentalAPIByJs(options: CallExperimentalAPIOptionsJSONObject) {
    // Wraps the JS object's optional onResponse so a missing handler simply drops the reply.
    hybirdCallExperimentalAPI(CallExperimentalAPIOptions(options.jsonData, fun(jsonData: String) {
        options.onResponse?.invoke(jsonData)
    }))
}

fun enableMultiPlaybackQualityByJs(enable: Boolean) {
    enableMultiPlaybackQuality(enable)
}

fun queryPlaybackQualityListByJs(roomId: String, onResponse: UTSCallback) {
    // The Kotlin wrapper is cached in fnJS on first use, so later calls with the same UTSCallback
    // pass the same function object. The other ByJs wrappers use the same scheme.
    queryPlaybackQualityList(roomId, (onResponse.fnJS ?: run {
        onResponse.fnJS = fun(jsonData: String) {
            onResponse(jsonData)
        }
        onResponse.fnJS
    }) as (jsonData: String) -> Unit)
}

fun switchPlaybackQualityByJs(quality: Number, autoSwitch: Boolean) {
    switchPlaybackQuality(quality, autoSwitch)
}

fun startForegroundServiceByJs() {
    startForegroundService()
}

fun stopForegroundServiceByJs() {
    stopForegroundService()
}

fun startAudioForegroundServiceByJs() {
    startAudioForegroundService()
}

fun stopAudioForegroundServiceByJs() {
    stopAudioForegroundService()
}

fun addListenerByJs(options: HybridListenerOptionsJSONObject, listener: UTSCallback) {
    // Fields are copied one by one into the Kotlin options type; the listener wrapper is built and
    // cached as in queryPlaybackQualityListByJs.
    addListener(HybridListenerOptions(options.type, options.store, options.name, options.roomID, options.listenerID, options.params), (listener.fnJS ?: run {
        listener.fnJS = fun(eventData: String) {
            listener(eventData)
        }
        listener.fnJS
    }) as (eventData: String) -> Unit)
}

fun removeListenerByJs(options: HybridListenerOptionsJSONObject) {
    // removeListener rebuilds the key from store, name and params, so these must match the values
    // used when the listener was added.
    removeListener(HybridListenerOptions(options.type, options.store, options.name, options.roomID, options.listenerID, options.params))
}

fun callAPIByJs(options: String, callback: UTSCallback) {
    // The result string from the hybrid bridge reaches JS through the cached wrapper.
    callAPI(options, (callback.fnJS ?: run {
        callback.fnJS = fun(result: String) {
            callback(result)
        }
        callback.fnJS
    }) as (result: String) -> Unit)
}

fun reportUIPlatformByJs() {
    reportUIPlatform()
}

fun reportSceneByJs(scene: String) {
    reportScene(scene)
}

fun reportMetricsByJs(type: String) {
    reportMetrics(type)
}

/**
 * The default matches setCallFramework, so omitting the argument from JS gives 17.
 */
fun setCallFrameworkByJs(component: Number = 17) {
    setCallFramework(component)
}

/**
 * The default matches setFramework, so omitting the argument from JS gives 21.
 */
fun setFrameworkByJs(component: Number = 21) {
    setFramework(component)
}

fun startFloatViewByJs(options: String, listener: UTSCallback) {
    // The wrapper forwards the code and message from the float view unchanged.
    startFloatView(options, (listener.fnJS ?: run {
        listener.fnJS = fun(code: Number, message: String) {
            listener(code, message)
        }
        listener.fnJS
    }) as (code: Number, message: String) -> Unit)
}

fun stopFloatViewByJs() {
    stopFloatView()
}

fun addFloatViewListenerByJs(click: UTSCallback) {
    // Registration happens on the calling thread, because addFloatViewListener does not dispatch.
    addFloatViewListener((click.fnJS ?: run {
        click.fnJS = fun() {
            click()
        }
        click.fnJS
    }) as () -> Unit)
}

fun removeFloatViewListenerByJs() {
    removeFloatViewListener()
}

fun startVibratingByJs() {
    startVibrating()
}

fun stopVibratingByJs() {
    stopVibrating()
}

fun initCallEngineByJs(sdkAppID: Number, userID: String, userSig: String) {
    initCallEngine(sdkAppID, userID, userSig)
}

fun setVirtualBackgroundByJs(enable: Boolean) {
    setVirtualBackground(enable)
}

fun enableMultiDeviceAbilityByJs(enable: Boolean) {
    enableMultiDeviceAbility(enable)
}

fun showAlbumPickerByJs(
    configJSON: String,
    themeJSON: String,
    sessionId: String,
    onPickConfirm: UTSCallback,
    onMediaProcessing: UTSCallback,
    onMediaProcessed: UTSCallback,
    onCancel: UTSCallback
) {
    showAlbumPicker(
        configJSON,
        themeJSON,
        sessionId,
        (onPickConfirm.fnJS ?: run {
            onPickConfirm.fnJS = fun(jsonStr: String) {
                onPickConfirm(jsonStr)
            }
            onPickConfirm.fnJS
        }) as (jsonStr: String) -> Unit,
        (onMediaProcessing.fnJS ?: run {
            onMediaProcessing.fnJS = fun(jsonStr: String) {
                onMediaProcessing(jsonStr)
            }
            onMediaProcessing.fnJS
        }) as (jsonStr: String) -> Unit,
        (onMediaProcessed.fnJS ?: run {
            onMediaProcessed.fnJS = fun() {
                onMediaProcessed()
            }
            onMediaProcessed.fnJS
        }) as () -> Unit,
        (onCancel.fnJS ?: run {
            onCancel.fnJS = fun() {
                onCancel()
            }
            onCancel.fnJS
        }) as () -> Unit
    )
}

fun pickSingleImageFromAlbumByJs(onSuccess: UTSCallback, onCancel: UTSCallback) {
    pickSingleImageFromAlbum(
        (onSuccess.fnJS ?: run {
            onSuccess.fnJS = fun(tempFilePath: String) {
                onSuccess(tempFilePath)
            }
            onSuccess.fnJS
        }) as (tempFilePath: String) -> Unit,
        (onCancel.fnJS ?: run {
            onCancel.fnJS = fun() {
                onCancel()
            }
            onCancel.fnJS
        }) as () -> Unit
    )
}

/**
 * Returns the same constant "[]" as fetchLogFileList.
 */
fun fetchLogFileListByJs(): String {
    return fetchLogFileList()
}

fun shareLogByJs(row: Number) {
    shareLog(row)
}

fun invokeEngineBridgeApiByJs(api: String, params: String, callback: UTSCallback) {
    // Code, message and data are passed to JS in that order, with nulls already replaced by "".
    invokeEngineBridgeApi(api, params, (callback.fnJS ?: run {
        callback.fnJS = fun(code: Number, message: String, data: String) {
            callback(code, message, data)
        }
        callback.fnJS
    }) as (code: Number, message: String, data: String) -> Unit)
}

fun addEngineBridgeObserverByJs(listenerID: String, callback: UTSCallback) {
    // A repeated listenerID overwrites the earlier callback in bridgeObservers.
    addEngineBridgeObserver(listenerID, (callback.fnJS ?: run {
        callback.fnJS = fun(eventName: String, jsonData: String) {
            callback(eventName, jsonData)
        }
        callback.fnJS
    }) as (eventName: String, jsonData: String) -> Unit)
}

fun removeEngineBridgeObserverByJs(listenerID: String) {
    // The shared native observer is detached once this removes the last registered callback.
    removeEngineBridgeObserver(listenerID)
}
