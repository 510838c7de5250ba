/*
 * Provides one shared instance each of the audio effect store and the base beauty store. Neither
 * adds anything to its base class, and their private constructors allow no other instances.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore

class AudioEffectStoreImpl private constructor() : AudioEffectStore() {
    companion object {
        @JvmStatic
        val shared = AudioEffectStoreImpl()
    }
}

class BaseBeautyStoreImpl private constructor() : BaseBeautyStore() {
    companion object {
        @JvmStatic
        val shared = BaseBeautyStoreImpl()
    }
}
