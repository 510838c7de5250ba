/*
 * Bridges a uni-app UTS component to a native CallRenderView: the framework passes each of five
 * props into an annotated setter, which stores it in a field and dispatches it to the watcher
 * registered in `$init`, and each watcher pushes the new value onto the view. NVLoad creates the
 * view and copies the current field values into it, so props set before the view exists still
 * reach it. The lifecycle overrides only log their name, both to the UTS console and to the
 * Android log under CALL_TAG.
 */
package uts.sdk.modules.tuikitAtomicX

import android.util.Log

import com.taobao.weex.ui.component.WXComponentProp

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.console
import io.dcloud.uts.toString

import uts.sdk.modules.atomicx.kotlin.CallRenderView

open class CallCoreViewComponent : UTSComponent<CallRenderView> {
    constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(instance, parent, componentData) {}
    /**
     * Copied into the view unconditionally in NVLoad, so "Grid" applies unless a prop replaces it.
     */
    open var layoutTemplate: String = "Grid"
    /**
     * An empty string means no prop was given; NVLoad then leaves the view's own waitingAnimation
     * untouched.
     */
    open var waitingAnimation: String = ""
    /**
     * The icon and avatar props are typed Any and passed to the view as they are, with no
     * conversion here; each defaults to an empty UTSJSONObject.
     */
    open var volumeLevelIcons: Any = UTSJSONObject()
    open var networkQualityIcons: Any = UTSJSONObject()
    open var participantAvatars: Any = UTSJSONObject()
    override fun created() {
        console.log("$CALL_TAG created")
        Log.i(CALL_TAG, "created")
    }
    override fun NVLoad(): CallRenderView {
        console.log("$CALL_TAG NVLoad")
        Log.i(CALL_TAG, "NVLoad")
        // The `!!` throws if no Android context is attached when the view is created.
        return CallRenderView(`$androidContext`!!).apply {
            this.layoutTemplate = this@CallCoreViewComponent.layoutTemplate
            // Only non-empty values overwrite the view's default at creation, whereas the watcher
            // below assigns whatever value arrives, an empty string included.
            if (this@CallCoreViewComponent.waitingAnimation != "") {
                this.waitingAnimation = this@CallCoreViewComponent.waitingAnimation
            }
            this.volumeLevelIcons = this@CallCoreViewComponent.volumeLevelIcons
            this.networkQualityIcons = this@CallCoreViewComponent.networkQualityIcons
            this.participantAvatars = this@CallCoreViewComponent.participantAvatars
        }
    }
    override fun NVLoaded() {
        console.log("$CALL_TAG NVLoaded")
        Log.i(CALL_TAG, "NVLoaded")
    }
    override fun NVLayouted() {
        console.log("$CALL_TAG NVLayouted")
        Log.i(CALL_TAG, "NVLayouted")
    }
    override fun NVBeforeUnload() {
        console.log("$CALL_TAG NVBeforeUnload")
        Log.i(CALL_TAG, "NVBeforeUnload")
    }
    override fun NVUnloaded() {
        console.log("$CALL_TAG NVUnloaded")
        Log.i(CALL_TAG, "NVUnloaded")
    }
    override fun unmounted() {
        console.log("$CALL_TAG unmounted")
        Log.i(CALL_TAG, "unmounted")
    }
    /**
     * Each watcher ignores the old value and uses the null-safe `$el`, so a change that arrives
     * while no view exists only leaves the field updated, and NVLoad applies it later.
     */
    override fun `$init`() {
        `$watch`("layoutTemplate", fun(newValue: String, _: String) {
            console.log("$CALL_TAG layoutTemplate changed:", newValue)
            Log.i(CALL_TAG, "layoutTemplate changed: " + newValue)
            `$el`?.layoutTemplate = newValue
        })
        `$watch`("waitingAnimation", fun(newValue: String, _: String) {
            console.log("$CALL_TAG waitingAnimation changed:", newValue)
            Log.i(CALL_TAG, "waitingAnimation changed: " + newValue)
            `$el`?.waitingAnimation = newValue
        })
        `$watch`("volumeLevelIcons", fun(newValue: Any, _: Any) {
            console.log("$CALL_TAG volumeLevelIcons changed:", newValue)
            // The object is converted with the UTS toString overload before it is concatenated
            // into the Android log line.
            Log.i(CALL_TAG, "volumeLevelIcons changed: " + newValue.toString(10))
            `$el`?.volumeLevelIcons = newValue
        })
        `$watch`("networkQualityIcons", fun(newValue: Any, _: Any) {
            console.log("$CALL_TAG networkQualityIcons changed:", newValue)
            Log.i(CALL_TAG, "networkQualityIcons changed: " + newValue.toString(10))
            `$el`?.networkQualityIcons = newValue
        })
        `$watch`("participantAvatars", fun(newValue: Any, _: Any) {
            console.log("$CALL_TAG participantAvatars changed:", newValue)
            Log.i(CALL_TAG, "participantAvatars changed: " + newValue.toString(10))
            `$el`?.participantAvatars = newValue
        })
    }
    /**
     * Each setter assigns the field before dispatching, so the watcher and any later NVLoad see
     * the same value.
     */
    @WXComponentProp(name = "layoutTemplate")
    open fun componentSetLayoutTemplate(value: String) {
        layoutTemplate = value
        `$componentWatchDispatch`("layoutTemplate", value)
    }
    @WXComponentProp(name = "waitingAnimation")
    open fun componentSetWaitingAnimation(value: String) {
        waitingAnimation = value
        `$componentWatchDispatch`("waitingAnimation", value)
    }
    @WXComponentProp(name = "volumeLevelIcons")
    open fun componentSetVolumeLevelIcons(value: Any) {
        volumeLevelIcons = value
        `$componentWatchDispatch`("volumeLevelIcons", value)
    }
    @WXComponentProp(name = "networkQualityIcons")
    open fun componentSetNetworkQualityIcons(value: Any) {
        networkQualityIcons = value
        `$componentWatchDispatch`("networkQualityIcons", value)
    }
    @WXComponentProp(name = "participantAvatars")
    open fun componentSetParticipantAvatars(value: Any) {
        participantAvatars = value
        `$componentWatchDispatch`("participantAvatars", value)
    }
}
