/*
 * Has exactly two subclasses, so a when over ImageResult is exhaustive with Success and Failure
 * alone.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

/** What a download ends with: the body's bytes, or why there are none. */
internal sealed class ImageResult {
  class Success(val data: ByteArray) : ImageResult()

  class Failure(val error: Throwable) : ImageResult()
}
