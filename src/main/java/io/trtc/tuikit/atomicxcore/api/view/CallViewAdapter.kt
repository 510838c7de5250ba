package io.trtc.tuikit.atomicxcore.api.view

import android.view.View

/**
 * Supplies overlay views; assigning one to CallCoreView makes the float view rebuild its overlay.
 */
interface CallViewAdapter {
    /**
     * Creates the custom overlay view used by the specified layout.
     *
     * @param layout The layout template for which the overlay view is created.
     * @return The overlay view for the specified layout.
     */
    fun onCreateOverlayView(layout: CallLayoutTemplate): View
}
