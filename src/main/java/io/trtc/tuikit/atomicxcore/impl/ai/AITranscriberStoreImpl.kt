/*
 * Binds an AITranscriberStore to the room ID given at construction.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore

class AITranscriberStoreImpl(val roomID: String) : AITranscriberStore()
