/*
 * Music playback states with integer codes, parsed back leniently.
 */
package io.trtc.tuikit.atomicxcore.api.device

/**
 * 音乐播放状态
 */
enum class MusicPlayStatus(val value: Int) {
    /** 空闲状态 */
    IDLE(0),

    /** 播放中 */
    PLAYING(1),

    /** 暂停中 */
    PAUSED(2),

    /** 加载中 */
    LOADING(3);

    companion object {
        private val valueMap = entries.associateBy { it.value }
        /**
         * Unknown codes map to IDLE, for example parse(7) returns IDLE.
         */
        @JvmStatic
        fun parse(value: Int): MusicPlayStatus = valueMap[value] ?: IDLE
    }
}
