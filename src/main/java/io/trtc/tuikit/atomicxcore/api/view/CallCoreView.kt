/*
 * Hosts the call screen and fills it with exactly one of three child layouts: float, grid or
 * picture-in-picture. On construction it reads the current call from CallStore, claims device
 * focus for the call, and picks the grid for several invitees or the float view otherwise. The
 * public setters store avatars, icons and the waiting animation in fields and forward them to each
 * child view that exists. setLayoutTemplate rebuilds a child from scratch and replays those stored
 * values into it, so settings made before a switch carry over. The default avatar lives in the
 * companion, so one value serves every instance.
 */
package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.impl.common.Logger
import io.trtc.tuikit.atomicxcore.impl.view.call.float_.CallFloatView
import io.trtc.tuikit.atomicxcore.impl.view.call.grid.CallGridView
import io.trtc.tuikit.atomicxcore.impl.view.call.pip.CallPipView

class CallCoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Shared by every CallCoreView in the process; while it is null,
         * defaultAvatarOrPlaceholder builds a new oval drawable on each call instead of caching
         * one.
         */
        @JvmStatic
        var defaultAvatarImage: Drawable? = null

        /** The host's default avatar, or a plain grey circle where it set none. */
        @JvmStatic
        @JvmName("defaultAvatarOrPlaceholder")
        fun getDefaultAvatarImage(): Drawable = defaultAvatarImage ?: GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFF9AA3AE.toInt())
        }
    }

    var callViewAdapter: CallViewAdapter? = null
        set(value) {
            field = value
            // Only an existing float view is asked to refresh its overlay here; grid and pip views
            // are not notified by this setter.
            callFloatView?.updateOverlayView()
        }

    internal val logger: Logger = LoggerFactory.create("CallCoreView", "file", "AtomicXCore-Call", "CallCoreView")
    internal var callFloatView: CallFloatView? = null
    internal var callGridView: CallGridView? = null
    internal var callPipView: CallPipView? = null
    internal var currentLayoutTemplate: CallLayoutTemplate? = null
    /**
     * These cached values let setLayoutTemplate configure a freshly built child with settings made
     * before the switch.
     */
    internal var avatarsPath: Map<String, String> = emptyMap()
    internal var waitingAnimationPath: String = ""
    internal var volumeLevelIconPath: Map<VolumeLevel, String> = emptyMap()
    internal var networkQualityIconPath: Map<NetworkQuality, String> = emptyMap()

    /**
     * The initial layout reflects whichever call CallStore reports when the view is constructed.
     */
    init {
        val callInfo = CallStore.currentCallInfo()
        logger.log(0,
            "init callCoreView: inviterId=${callInfo.inviterId}, inviteeIds=${callInfo.inviteeIds}, mediaType=${callInfo.mediaType}")
        DeviceStore.shared().setFocus(DeviceFocusOwner.CALL)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Several invitees start in the grid layout, a single one in the float layout
        if (callInfo.inviteeIds.size > 1) {
            callGridView = CallGridView(context)
            addView(callGridView, layoutParams)
            currentLayoutTemplate = CallLayoutTemplate.Grid
        } else {
            callFloatView = CallFloatView(context)
            addView(callFloatView, layoutParams)
            currentLayoutTemplate = CallLayoutTemplate.Float
        }
    }

    fun setLayoutTemplate(template: CallLayoutTemplate) {
        logger.log(0, "setLayoutTemplate layout=$template")
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val inviteeCount = CallStore.currentCallInfo().inviteeIds.size
        // With two invitees, a request for Float returns here before anything is removed, so the
        // current layout stays on screen.
        if (template == CallLayoutTemplate.Float && inviteeCount > 1) {
            logger.log(2, "setLayoutTemplate fail. The Float layout type only supports a single invited participant.")
            return
        }
        // Returning keeps the existing child and its state instead of rebuilding an identical one.
        if (currentLayoutTemplate == template) {
            logger.log(1, "setLayoutTemplate ignored, layout=$template already attached")
            return
        }
        // Detaches whatever child is shown; the three child-view fields are not reset, so each
        // keeps the last instance assigned to it.
        removeAllViews()
        when (template) {
            CallLayoutTemplate.Float -> {
                callFloatView = CallFloatView(context)
                // The float view is given only avatars; this class never passes it icons or the
                // waiting animation.
                callFloatView?.setParticipantsAvatar(avatarsPath)
                addView(callFloatView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Float
            }
            CallLayoutTemplate.Grid -> {
                callGridView = CallGridView(context)
                callGridView?.setWaitingAnimation(waitingAnimationPath)
                callGridView?.setParticipantsAvatar(avatarsPath)
                callGridView?.setVolumeLevelIcons(volumeLevelIconPath)
                callGridView?.setNetworkQualityIcons(networkQualityIconPath)
                addView(callGridView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Grid
            }
            CallLayoutTemplate.Pip -> {
                callPipView = CallPipView(context)
                callPipView?.setParticipantsAvatar(avatarsPath)
                callPipView?.setVolumeLevelIcons(volumeLevelIconPath)
                callPipView?.setNetworkQualityIcons(networkQualityIconPath)
                addView(callPipView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Pip
            }
        }
    }

    /**
     * Stores the icons for later layout switches, then forwards them to the pip and grid views if
     * they exist; the float view never receives them.
     */
    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        networkQualityIconPath = icons
        callPipView?.setNetworkQualityIcons(icons)
        callGridView?.setNetworkQualityIcons(icons)
    }

    fun setParticipantAvatars(avatars: Map<String, String>) {
        avatarsPath = avatars
        callFloatView?.setParticipantsAvatar(avatars)
        callGridView?.setParticipantsAvatar(avatars)
        callPipView?.setParticipantsAvatar(avatars)
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIconPath = icons
        callPipView?.setVolumeLevelIcons(icons)
        callGridView?.setVolumeLevelIcons(icons)
    }

    /**
     * Only the grid layout uses the waiting animation, both here and when setLayoutTemplate builds
     * a new grid.
     */
    fun setWaitingAnimation(path: String) {
        waitingAnimationPath = path
        callGridView?.setWaitingAnimation(path)
    }
}
