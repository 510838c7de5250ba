package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

/**
 * 音乐播放状态（响应式）
 */
data class MusicState(
    /** 当前播放 URL */
    val playURL: StateFlow<String>,
    /** 播放状态 */
    val playStatus: StateFlow<MusicPlayStatus>,
    /** 播放进度 */
    val playProgress: StateFlow<Int>,
    /** 音频总时长 */
    val totalDuration: StateFlow<Int>,
    /** 音乐音量 */
    val musicVolume: StateFlow<Int>,
)
