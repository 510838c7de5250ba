/*
 * Optional callbacks for music playback completion and errors; the defaults do nothing.
 */
package io.trtc.tuikit.atomicxcore.api.device

abstract class MusicListener {
    open fun onPlayCompleted(playURL: String) = Unit
    open fun onPlayError(playURL: String, code: Int) = Unit
}
