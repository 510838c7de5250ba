/*
 * Bundles the transcriber's observable state: the chosen source language, the message list, the
 * running flags and configurations for transcription and interpretation, and the interpretation
 * volume.
 */
package io.trtc.tuikit.atomicxcore.api.ai

import kotlinx.coroutines.flow.StateFlow

/**
 * Because every property is a StateFlow, each one always holds a current value that collectors
 * receive immediately.
 */
data class TranscriberState(
    /** 本端选择的实时字幕源语言。 */
    val selfLanguage: StateFlow<SourceLanguage>,
    /** 实时字幕消息列表。 */
    val realtimeMessageList: StateFlow<List<TranscriberMessage>>,
    /** 实时字幕是否正在运行。 */
    val isTranscriptionRunning: StateFlow<Boolean>,
    /** 当前实时字幕配置。 */
    val transcriptionConfig: StateFlow<TranscriptionConfig>,
    /** 语音翻译是否正在运行。 */
    val isInterpretationRunning: StateFlow<Boolean>,
    /** 语音翻译配置。 */
    val interpretationConfig: StateFlow<InterpretationConfig>,
    /** 语音翻译的音量。 */
    val interpretationVolume: StateFlow<Int>,
)
