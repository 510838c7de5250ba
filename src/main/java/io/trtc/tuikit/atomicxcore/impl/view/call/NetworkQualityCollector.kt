/*
 * Keeps a participant's network-quality icon in step with a flow of per-user quality maps, showing
 * the mapped icon or hiding it when there is none.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import android.view.View
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import kotlinx.coroutines.flow.FlowCollector

class NetworkQualityCollector(private val owner: CallParticipantView) :
    FlowCollector<Map<String, NetworkQuality>> {
    
    override suspend fun emit(value: Map<String, NetworkQuality>) {
        // If this participant is missing from the map, the icon is left as it was, and other
        // users' entries are ignored.
        value[owner.participantInfo.id]?.let {
            val icon = owner.networkQualityIcons[it]
            if (icon.isNullOrEmpty()) {
                owner.networkQualityIcon.visibility = View.GONE
            } else {
                owner.loadImage(owner.networkQualityIcon, icon)
                owner.networkQualityIcon.visibility = View.VISIBLE
            }
        }
    }
}
