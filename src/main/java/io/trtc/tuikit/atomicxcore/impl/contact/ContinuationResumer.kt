/*
 * Lets Java code end a suspended wait with an error. The star-projected parameter accepts a
 * continuation of any value type.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

/** Fails a continuation that Java callbacks hold without its value type. */
object ContinuationResumer {
    @JvmStatic
    fun resumeWithFailure(error: Throwable, continuation: CancellableContinuation<*>) {
        continuation.resumeWithException(error)
    }
}
