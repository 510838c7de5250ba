/*
 * Shows every call participant as a tile in a GridLayout, rebuilding the grid whenever CallStore's
 * participant list changes while the view is attached. Tiles are kept by participant ID and reused
 * across updates. The avatar, animation and icon settings are cached in fields, so tiles created
 * later get the same values as existing ones. An overlay from the parent CallCoreView's adapter is
 * added on attach and removed on detach.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import io.trtc.tuikit.atomicxcore.api.view.CallLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Every participant's tile in a grid: one column for a single tile, two otherwise. */
@SuppressLint("ViewConstructor")
internal class CallGridView(context: Context) : FrameLayout(context) {
    private val grid = GridLayout(context)
    /**
     * Insertion-ordered, which fixes the order in which tiles are laid out.
     */
    private val tiles = LinkedHashMap<String, CallParticipantView>()
    private var avatars: Map<String, String> = emptyMap()
    private var waitingAnimation = ""
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()
    private var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()
    private var overlayView: View? = null
    private var observeJob: Job? = null

    init {
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a CallCoreView parent with an adapter supplies an overlay. It is added after the
        // grid, so it draws above the tiles.
        overlayView = (parent as? CallCoreView)?.callViewAdapter?.onCreateOverlayView(CallLayoutTemplate.Grid)
        overlayView?.let { addView(it) }
        // The collection runs until onDetachedFromWindow cancels this job.
        observeJob = CoroutineScope(Dispatchers.Main).launch {
            CallStore.shared.observerState.allParticipants.collect { participants -> showTiles(participants.map { it.id }) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        observeJob?.cancel()
        overlayView?.let { removeView(it) }
        overlayView = null
    }

    /** Keeps a tile for each participant, in the participants' order, and drops the others. */
    private fun showTiles(ids: List<String>) {
        // Tiles for participants no longer present are dropped. Existing tiles keep their place
        // and new ones are appended. For example, with tiles A and B and participants C and A, the
        // grid shows A then C.
        tiles.keys.filter { it !in ids }.forEach { tiles.remove(it) }
        ids.forEach { id -> tiles.getOrPut(id) { newTile(id) } }
        // All tiles are removed and re-added, so the column count and layout params apply to the
        // current set.
        grid.removeAllViews()
        // One tile fills the view alone. Two or more share two columns, so three tiles take two
        // rows.
        grid.columnCount = if (tiles.size > 1) 2 else 1
        tiles.values.forEach { tile ->
            grid.addView(tile, GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)
            ).apply {
                // Zero size with weight 1 on both row and column makes every cell share the grid's
                // space equally.
                width = 0
                height = 0
            })
        }
    }

    private fun newTile(id: String) = CallParticipantView(context, id).apply {
        setWaitingAnimation(waitingAnimation)
        setVolumeLevelIcons(volumeLevelIcons)
        setNetworkQualityIcons(this@CallGridView.networkQualityIcons)
        setParticipantsAvatar(avatars)
    }

    fun setParticipantsAvatar(avatars: Map<String, String>) {
        this.avatars = avatars
        tiles.values.forEach { it.setParticipantsAvatar(avatars) }
    }

    fun setWaitingAnimation(path: String) {
        waitingAnimation = path
        tiles.values.forEach { it.setWaitingAnimation(path) }
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIcons = icons
        tiles.values.forEach { it.setVolumeLevelIcons(icons) }
    }

    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        networkQualityIcons = icons
        tiles.values.forEach { it.setNetworkQualityIcons(icons) }
    }
}
