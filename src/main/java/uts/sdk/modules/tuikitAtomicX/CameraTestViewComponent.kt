/*
 * Exposes a native CameraTestRenderView as a UTS component with two props, viewID and
 * cornerRadius: NVLoad copies the stored values into the new view, and later prop updates flow
 * from the annotated setters through the watchers to the view.
 */
package uts.sdk.modules.tuikitAtomicX

import com.taobao.weex.ui.component.WXComponentProp

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.component.UTSComponent

import uts.sdk.modules.atomicx.kotlin.CameraTestRenderView

open class CameraTestViewComponent : UTSComponent<CameraTestRenderView> {
    constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(instance, parent, componentData) {}
    open var viewID: String = ""
    /**
     * Typed Number, so the value goes to the view as it arrives, without conversion to a specific
     * numeric type.
     */
    open var cornerRadius: Number = 0
    override fun NVLoad(): CameraTestRenderView {
        // Throws if no Android context is attached.
        return CameraTestRenderView(`$androidContext`!!).apply {
            this.viewID = this@CameraTestViewComponent.viewID
            this.cornerRadius = this@CameraTestViewComponent.cornerRadius
        }
    }
    /**
     * `$el` is null-safe, so updates made before the view exists only change the fields that
     * NVLoad reads.
     */
    override fun `$init`() {
        `$watch`("viewID", fun(newValue: String, _: String) {
            `$el`?.viewID = newValue
        })
        `$watch`("cornerRadius", fun(newValue: Number, _: Number) {
            `$el`?.cornerRadius = newValue
        })
    }
    /**
     * Stores first, then dispatches to the watcher.
     */
    @WXComponentProp(name = "viewID")
    open fun componentSetViewID(value: String) {
        viewID = value
        `$componentWatchDispatch`("viewID", value)
    }
    @WXComponentProp(name = "cornerRadius")
    open fun componentSetCornerRadius(value: Number) {
        cornerRadius = value
        `$componentWatchDispatch`("cornerRadius", value)
    }
}
