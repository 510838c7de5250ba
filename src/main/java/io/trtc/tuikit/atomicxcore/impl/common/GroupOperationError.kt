/*
 * Carries an SDK code and text; the message reads "code: desc", printing a null desc as null.
 */
package io.trtc.tuikit.atomicxcore.impl.common

/** A failed SDK operation, thrown into the coroutine that awaited it; a missing text is empty. */
class GroupOperationError(val code: Int, desc: String?) : Exception("$code: $desc") {
    val desc: String = desc ?: ""
}
