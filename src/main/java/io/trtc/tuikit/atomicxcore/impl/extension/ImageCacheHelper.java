/*
 * Declares an empty final class with no fields or methods.
 */
package io.trtc.tuikit.atomicxcore.impl.extension;

public final class ImageCacheHelper {

}
