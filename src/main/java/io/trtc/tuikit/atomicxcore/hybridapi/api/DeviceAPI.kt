/*
 * Turns hybrid bridge requests into calls on the shared DeviceStore and sends back a response
 * string through each caller's callback. Each method reads optional values from request.params,
 * falls back to a fixed default when a key is missing or has the wrong type, turns numeric or
 * string codes into enums through their parse helpers, then calls the store. Opening the camera or
 * microphone and starting the camera test pass a CompletionHandler, so the reply carries the
 * store's own success or failure. The other methods reply with success as soon as the store call
 * returns. Every reply is tagged with request.api.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

/**
 * Each public method has the same shape, a request plus a callback that takes the serialized
 * response, so a dispatcher can route any of them the same way.
 */
class DeviceAPI(private val context: Context) {

    fun openLocalCamera(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // The safe cast plus elvis makes a null params map, a missing key, or a non-boolean value
        // such as the string "true" all select true.
        val isFront = params?.get("isFront") as? Boolean ?: true
        // Passes the store's failure code and description through unchanged, so the caller sees
        // the store's own error rather than a generic one.
        val completionHandler = object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        }
        DeviceStore.shared().openLocalCamera(isFront, completionHandler)
    }

    fun closeLocalCamera(request: HybridRequest, callback: (String) -> Unit) {
        DeviceStore.shared().closeLocalCamera()
        // Success is reported right after the call, with no completion from the store to wait on.
        callback(HybridResponse.success(request.api))
    }

    fun openLocalMicrophone(request: HybridRequest, callback: (String) -> Unit) {
        val completionHandler = object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        }
        DeviceStore.shared().openLocalMicrophone(completionHandler)
    }

    fun closeLocalMicrophone(request: HybridRequest, callback: (String) -> Unit) {
        DeviceStore.shared().closeLocalMicrophone()
        callback(HybridResponse.success(request.api))
    }

    fun startCameraTest(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val cameraViewId = params?.get("cameraView") as? String
        // isNullOrEmpty covers three cases at once: the key is absent, the value is not a String
        // (the safe cast yields null), or the value is "".
        if (cameraViewId.isNullOrEmpty()) {
            callback(HybridResponse.failure(request.api, -1, "cameraView param is missing or empty"))
            return
        }
        // The string id is resolved to a view registered with CameraTestViewManager. An unknown id
        // fails with -1 before the store is touched.
        val cameraView = CameraTestViewManager.getView(cameraViewId)
        if (cameraView == null) {
            callback(HybridResponse.failure(request.api, -1, "cameraView not found for id: $cameraViewId"))
            return
        }
        DeviceStore.shared().startCameraTest(cameraView, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun stopCameraTest(request: HybridRequest, callback: (String) -> Unit) {
        DeviceStore.shared().stopCameraTest()
        callback(HybridResponse.success(request.api))
    }

    fun switchCamera(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val isFront = params?.get("isFront") as? Boolean ?: true
        DeviceStore.shared().switchCamera(isFront)
        callback(HybridResponse.success(request.api))
    }

    fun switchMirror(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // Casting to Number accepts Int, Long or Double as a JSON parser may produce them. toInt
        // truncates, so 1.9 becomes 1, and a missing value becomes 0 before MirrorType.parse.
        val mirrorTypeValue = (params?.get("mirrorType") as? Number)?.toInt() ?: 0
        DeviceStore.shared().switchMirror(MirrorType.parse(mirrorTypeValue))
        callback(HybridResponse.success(request.api))
    }

    fun updateVideoQuality(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // The fallback here is 1, not 0, so an absent quality parses from 1.
        val qualityValue = (params?.get("quality") as? Number)?.toInt() ?: 1
        DeviceStore.shared().updateVideoQuality(VideoQuality.parse(qualityValue))
        callback(HybridResponse.success(request.api))
    }

    fun setAudioRoute(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val audioRouteValue = (params?.get("audioRoute") as? Number)?.toInt() ?: 0
        DeviceStore.shared().setAudioRoute(AudioRoute.parse(audioRouteValue))
        callback(HybridResponse.success(request.api))
    }

    fun startScreenShare(request: HybridRequest, callback: (String) -> Unit) {
        DeviceStore.shared().startScreenShare()
        callback(HybridResponse.success(request.api))
    }

    fun stopScreenShare(request: HybridRequest, callback: (String) -> Unit) {
        DeviceStore.shared().stopScreenShare()
        callback(HybridResponse.success(request.api))
    }

    fun setCaptureVolume(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // The value is passed on with no clamping here. For example, 150 or -5 reaches
        // setCaptureVolume exactly as sent.
        val volume = (params?.get("volume") as? Number)?.toInt() ?: 0
        DeviceStore.shared().setCaptureVolume(volume)
        callback(HybridResponse.success(request.api))
    }

    fun setOutputVolume(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val volume = (params?.get("volume") as? Number)?.toInt() ?: 0
        DeviceStore.shared().setOutputVolume(volume)
        callback(HybridResponse.success(request.api))
    }

    fun reset(request: HybridRequest, callback: (String) -> Unit) {
        DeviceStore.shared().reset()
        callback(HybridResponse.success(request.api))
    }

    fun setFocus(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // The owner is a string, not a number, and "none" is what DeviceFocusOwner.parse receives
        // when the key is absent or not a String.
        val owner = params?.get("owner") as? String ?: "none"
        DeviceStore.shared().setFocus(DeviceFocusOwner.parse(owner))
        callback(HybridResponse.success(request.api))
    }
}
