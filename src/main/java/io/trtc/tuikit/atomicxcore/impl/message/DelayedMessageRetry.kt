/*
 * Waits the given delay, then retries sending one message through the store.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlinx.coroutines.delay

class DelayedMessageRetry(
    private val delayMillis: Long,
    private val store: MessageListStoreImpl,
    private val message: MessageInfo,
    private val messageId: String,
) {
    suspend fun run(): Result<Unit> {
        delay(delayMillis)
        // A cancellation during the delay is thrown here rather than wrapped, since only the retry
        // call is caught.
        return runCatching { store.retrySend(message, messageId) }
    }
}
