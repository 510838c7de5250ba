package io.trtc.tuikit.atomicxcore.api.device

/** The audio effects store, global; the store factories name it. */
abstract class AudioEffectStore

/** The beauty filter store, global; the store factories name it. */
abstract class BaseBeautyStore
