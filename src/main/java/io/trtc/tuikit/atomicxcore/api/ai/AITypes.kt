/*
 * Declares the language codes for the transcription source and the translation target, and an
 * interpretation config that targets English by default.
 */
package io.trtc.tuikit.atomicxcore.api.ai

enum class SourceLanguage(val value: String) {
    CHINESE("zh"),
    ENGLISH("en"),
}

enum class TranslationLanguage(val value: String) {
    CHINESE("zh"),
    ENGLISH("en"),
    JAPANESE("ja"),
}

data class InterpretationConfig(
    var targetLanguage: TranslationLanguage = TranslationLanguage.ENGLISH,
)

/** A room's speech transcription; the store factories name it. */
abstract class AITranscriberStore
