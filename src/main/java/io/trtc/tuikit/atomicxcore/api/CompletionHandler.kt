/*
 * Declares the pair of callbacks through which the stores' asynchronous operations complete.
 */
package io.trtc.tuikit.atomicxcore.api

/** Completion of an asynchronous operation: onSuccess, or onFailure with the SDK's code and text. */
interface CompletionHandler {
    fun onSuccess()

    fun onFailure(code: Int, desc: String)
}
