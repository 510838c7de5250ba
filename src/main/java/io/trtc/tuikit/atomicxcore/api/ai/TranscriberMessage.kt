/*
 * Holds one transcript segment: its speaker, source text, translations per language, timestamp and
 * completion flag.
 */
package io.trtc.tuikit.atomicxcore.api.ai

data class TranscriberMessage(
    val segmentId: String,
    var speakerUserId: String = "",
    var speakerUserName: String = "",
    var sourceText: String = "",
    val translationTexts: MutableMap<TranslationLanguage, String> = LinkedHashMap(),
    var timestamp: Long = 0L,
    var isCompleted: Boolean = false,
)
