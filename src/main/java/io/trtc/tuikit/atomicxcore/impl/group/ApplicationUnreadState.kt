/*
 * Exposes the mutable flow as a plain Java field, so any holder can read or set the count, which
 * starts at 0.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import kotlinx.coroutines.flow.MutableStateFlow

/** The count of unread group applications. */
class ApplicationUnreadState {
    @JvmField
    val applicationUnreadCount = MutableStateFlow(0)
}
