/*
 * Two plain enums for call views: the layout template and the volume level, listed from Mute up to
 * Peak.
 */
package io.trtc.tuikit.atomicxcore.api.view

/** How CallCoreView lays out the call: one remote big with self small, all in a grid, or picture in picture. */
enum class CallLayoutTemplate {
    Float,
    Grid,
    Pip,
}

/** A participant's speaking volume, as its icon shows it. */
enum class VolumeLevel {
    Mute,
    Low,
    Medium,
    High,
    Peak,
}
