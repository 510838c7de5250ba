package io.trtc.tuikit.atomicxcore.impl.common

/** A failed SDK operation, thrown into the coroutine that awaited it. */
class GroupOperationError(val code: Int, val desc: String) : Exception("$code: $desc")
