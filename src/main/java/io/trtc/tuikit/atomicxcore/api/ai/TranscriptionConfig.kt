/*
 * Holds the transcription setting for translation, which is off by default.
 */
package io.trtc.tuikit.atomicxcore.api.ai

data class TranscriptionConfig(
    var enableTranslation: Boolean = false,
)
