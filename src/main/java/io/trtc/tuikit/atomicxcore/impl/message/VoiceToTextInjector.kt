package io.trtc.tuikit.atomicxcore.impl.message

import org.json.JSONObject

/**
 * Puts [voiceToText] into the given JSONObject under the "voice_to_text" key.
 */
internal class VoiceToTextInjector(private val voiceToText: String) : (JSONObject) -> Unit {
    /**
     * put() overwrites any existing "voice_to_text" value and leaves other keys untouched.
     */
    override fun invoke(jsonObject: JSONObject) {
        jsonObject.put("voice_to_text", voiceToText)
    }
}
