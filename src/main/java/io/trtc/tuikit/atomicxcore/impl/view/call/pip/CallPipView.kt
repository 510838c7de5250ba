/*
 * Shows a call as picture in picture: a full-size tile for the first participant other than self,
 * and a small self tile pinned to the top end. Both tiles are placed in response to CallStore's
 * participant list while the view is attached. The big tile is replaced only when that participant
 * changes. The overlay from the parent CallCoreView's adapter is created once, on the first
 * update. Icon and avatar settings are cached so new tiles receive them.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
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

/** Picture in picture: the other participant fills the view, self shows small at the top end. */
@SuppressLint("ViewConstructor")
internal class CallPipView(context: Context) : FrameLayout(context) {
    private var bigTile: CallParticipantView? = null
    private var smallTile: CallParticipantView? = null
    private var avatars: Map<String, String> = emptyMap()
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()
    private var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()
    private var overlayView: View? = null
    private var observeJob: Job? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observeJob = CoroutineScope(Dispatchers.Main).launch {
            CallStore.shared.observerState.allParticipants.collect { participants ->
                val selfId = CallStore.shared.observerState.selfInfo.value.id
                // The self ID is read again on every participant update. With no other
                // participant, the ID passed is null.
                showTiles(participants.firstOrNull { it.id != selfId }?.id, selfId)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Tiles and the overlay stay in place, so they are reused if the view is attached again.
        observeJob?.cancel()
    }

    private fun showTiles(otherId: String?, selfId: String) {
        // A change to null removes the big tile and adds none.
        if (bigTile?.participantId != otherId) {
            bigTile?.let { removeView(it) }
            bigTile = otherId?.let { newTile(it) }
            // Index 0 keeps the big tile beneath the small tile and the overlay.
            bigTile?.let { addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }
        // The small tile is created once, and only after the self ID is known.
        if (smallTile == null && selfId.isNotEmpty()) {
            val density = resources.displayMetrics.density
            smallTile = newTile(selfId)
            // Converts 110 by 160 dp to pixels: at density 2.0 that is 220 by 320.
            addView(smallTile, LayoutParams((110 * density).toInt(), (160 * density).toInt(), Gravity.TOP or Gravity.END))
        }
        if (overlayView == null) {
            overlayView = (parent as? CallCoreView)?.callViewAdapter?.onCreateOverlayView(CallLayoutTemplate.Pip)
            overlayView?.let { addView(it) }
        }
        // Raised last, so the small tile stays above both the overlay and the big tile.
        smallTile?.bringToFront()
    }

    private fun newTile(id: String) = CallParticipantView(context, id).apply {
        setVolumeLevelIcons(volumeLevelIcons)
        setNetworkQualityIcons(this@CallPipView.networkQualityIcons)
        setParticipantsAvatar(avatars)
    }

    private fun tiles() = listOfNotNull(bigTile, smallTile)

    fun setParticipantsAvatar(avatars: Map<String, String>) {
        this.avatars = avatars
        tiles().forEach { it.setParticipantsAvatar(avatars) }
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIcons = icons
        tiles().forEach { it.setVolumeLevelIcons(icons) }
    }

    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        networkQualityIcons = icons
        tiles().forEach { it.setNetworkQualityIcons(icons) }
    }
}
