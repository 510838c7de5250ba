/*
 * Builds response JSON from a map, so keys appear as api, code, message and, on success, data;
 * sharedGson does not serialize nulls, so a null data is left out.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/** The JSON answers to hybrid calls: code 0 on success, else the failure's code and message. */
object HybridResponse {
    fun success(api: String, data: Any? = null): String =
        sharedGson.toJson(mapOf("api" to api, "code" to 0, "message" to "success", "data" to data))

    fun failure(api: String, code: Int, message: String): String =
        sharedGson.toJson(mapOf("api" to api, "code" to code, "message" to message))
}
