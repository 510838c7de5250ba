/*
 * Ties a GiftStore to one live ID and adds nothing else to the base store.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import io.trtc.tuikit.atomicxcore.api.gift.GiftStore

class GiftStoreImpl(val liveID: String) : GiftStore()
