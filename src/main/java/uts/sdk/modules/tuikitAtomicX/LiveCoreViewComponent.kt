/*
 * Hosts a LiveRenderView as a uni-app native component driven by two props, liveID and viewType.
 * Each prop setter stores its value in a field, then dispatches it to the watcher of the same name
 * registered in $init. That watcher forwards the value to the view once $el exists. NVLoad builds
 * the view from the stored fields, so values set earlier are not lost. The other lifecycle
 * callbacks only log or do nothing.
 */
package uts.sdk.modules.tuikitAtomicX

import android.util.Log

import com.taobao.weex.ui.component.WXComponentProp

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.toString
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.console

import uts.sdk.modules.atomicx.kotlin.LiveRenderView

open class LiveCoreViewComponent(
    instance: UniSDKInstance,
    parent: AbsVContainer<*>,
    componentData: AbsComponentData<*>,
): UTSComponent<LiveRenderView>(instance, parent, componentData) {
    /**
     * Typed Any, so whatever the liveID prop carries reaches updateRenderView without conversion.
     */
    open var liveID: Any = ""
    /**
     * NVLoad applies this default when no viewType prop has arrived.
     */
    open var viewType: String = "PLAY_VIEW"

    open override fun created() {
        console.log(STREAM_TAG + " created")
        Log.e(STREAM_TAG, "created ")
    }

    override fun `$init`() {
        this.`$watch`("liveID", { newValue: Any, oldValue: Any ->
            console.log(STREAM_TAG + " liveID newValue, " + newValue.toString(10))
            Log.e(STREAM_TAG, "liveID newValue, ${newValue.toString(10)}")
            // The field is updated here as well, so a view built later by NVLoad starts with the
            // newest ID.
            liveID = newValue
            // Skipped while $el is null; the value then waits in liveID until NVLoad.
            this.`$el`?.updateRenderView(newValue)
        })
        this.`$watch`("viewType", { newValue: String, oldValue: String ->
            console.log(STREAM_TAG + " liveID newValue, " + newValue)
            // `$el` is null until NVLoad returns, which applies the type kept in viewType.
            this.`$el`?.updateViewType(newValue)
        })
    }
    open override fun NVBeforeUnload() {
    }
    open override fun NVLoad(): LiveRenderView {
        // The !! throws if no Android context is attached, so the view is never built without one.
        val view = LiveRenderView(this.`$androidContext`!!);
        // Starts with the view type and live ID that the props set before the view existed
        view.updateViewType(this.viewType)
        view.updateRenderView(this.liveID)
        console.log(STREAM_TAG + " NVLoad, " + view)
        Log.e(STREAM_TAG, "NVLoad ")
        return view
    }
    open override fun NVLoaded() {
        console.log(STREAM_TAG + " NVLoaded")
        Log.e(STREAM_TAG, "NVLoaded ")
    }
    open override fun NVLayouted() {
    }
    open override fun NVUnloaded() {
        console.log(STREAM_TAG + " NVUnloaded")
        Log.e(STREAM_TAG, "NVUnloaded ")
    }
    open override fun unmounted() {
        console.log(STREAM_TAG + " unmounted")
        Log.e(STREAM_TAG, "unmounted ")
    }
    @WXComponentProp(name = "liveID")
    open fun componentSetLiveID(value: Any) {
        // The field is written before the dispatch, so the value survives even when no view exists
        // yet to receive it.
        this.liveID = value
        this.`$componentWatchDispatch`("liveID", value)
    }
    @WXComponentProp(name = "viewType")
    open fun componentSetViewType(value: String) {
        this.viewType = value
        // Dispatching under the prop name triggers the viewType watcher, which calls
        // updateViewType on an existing view.
        this.`$componentWatchDispatch`("viewType", value)
    }
}
