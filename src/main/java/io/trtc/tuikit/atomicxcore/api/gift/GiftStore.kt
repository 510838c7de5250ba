package io.trtc.tuikit.atomicxcore.api.gift

/** A live's gifts; the store factories name it. */
abstract class GiftStore
