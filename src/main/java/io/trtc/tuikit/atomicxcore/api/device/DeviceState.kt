/*
 * Bundles every local device and media setting as a StateFlow, so one object gives the current
 * value and each later change.
 */
package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

data class DeviceState(
    val microphoneStatus: StateFlow<DeviceStatus>,
    val cameraStatus: StateFlow<DeviceStatus>,
    val isFrontCamera: StateFlow<Boolean>,
    val screenStatus: StateFlow<DeviceStatus>,
    val cameraTestStatus: StateFlow<DeviceStatus>,
    val currentAudioRoute: StateFlow<AudioRoute>,
    val localVideoQuality: StateFlow<VideoQuality>,
    val videoOrientation: StateFlow<VideoOrientation>,
    val localMirrorType: StateFlow<MirrorType>,
    val focusOwner: StateFlow<DeviceFocusOwner>,
    val captureVolume: StateFlow<Int>,
    val outputVolume: StateFlow<Int>,
    val networkInfo: StateFlow<NetworkInfo>,
)
