/*
 * Reports a failed message load to the optional handler with the fixed code 6005; a null older or
 * newer error appears as the text "null".
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class LoadFailedReporter(
    private val completion: CompletionHandler?,
    private val olderError: String?,
    private val newerError: String?
) {
    suspend fun report() {
        completion?.onFailure(
            6005,
            "Failed to load messages. Older error: $olderError, Newer error: $newerError"
        )
    }
}
