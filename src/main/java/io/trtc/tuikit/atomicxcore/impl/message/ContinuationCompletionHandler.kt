/*
 * Bridges a callback-style CompletionHandler to a suspended coroutine. Success resumes the waiting
 * continuation with Unit, and failure resumes it with an exception.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.GroupOperationError

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

/**
 * Simple CompletionHandler implementation that resumes a Kotlin coroutine continuation.
 */
internal class ContinuationCompletionHandler(
    private val continuation: CancellableContinuation<Unit>
) : CompletionHandler {
    override fun onSuccess() {
        continuation.resume(Unit)
    }

    override fun onFailure(code: Int, desc: String) {
        // The suspended caller sees this GroupOperationError thrown, carrying the SDK code and
        // description.
        continuation.resumeWithException(GroupOperationError(code, desc))
    }
}
