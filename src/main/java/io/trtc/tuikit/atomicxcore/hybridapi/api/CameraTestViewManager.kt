/*
 * Keeps camera test views by ID for hybrid calls to look up; registering under an ID already in
 * use replaces the older view.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.view.CameraView
import java.lang.ref.WeakReference

/** The camera test views on screen, by the view ID that the hybrid side gives them. */
object CameraTestViewManager {
    /**
     * Weak references let a dropped view be garbage-collected; getView then returns null, as it
     * does for an ID never registered.
     */
    private val views = HashMap<String, WeakReference<CameraView>>()

    fun register(viewID: String, view: CameraView) {
        views[viewID] = WeakReference(view)
    }

    fun unregister(viewID: String) {
        views.remove(viewID)
    }

    fun getView(viewID: String): CameraView? = views[viewID]?.get()
}
