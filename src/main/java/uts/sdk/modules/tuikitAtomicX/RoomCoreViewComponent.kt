/*
 * Hosts a RoomRenderView as a uni-app native component with three props: roomID, roomType and
 * icons. Each prop setter keeps its value in a field and dispatches it under its own name. The
 * matching watcher from $init then assigns the value to the view when $el exists. NVLoad copies
 * all three fields onto the new view, so props that arrive before it are still applied.
 */
package uts.sdk.modules.tuikitAtomicX

import com.taobao.weex.ui.component.WXComponentProp

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.component.UTSComponent

import uts.sdk.modules.atomicx.kotlin.RoomRenderView

open class RoomCoreViewComponent(
    instance: UniSDKInstance,
    parent: AbsVContainer<*>,
    componentData: AbsComponentData<*>,
): UTSComponent<RoomRenderView>(instance, parent, componentData) {
    open var roomID: String = ""
    /**
     * Used for a view created before any roomType prop arrives.
     */
    open var roomType: Number = 1
    /**
     * Starts as an empty UTSJSONObject and is passed to the view unchanged.
     */
    open var icons: Any = UTSJSONObject()

    override fun `$init`() {
        this.`$watch`("roomID", { newValue: String, oldValue: String ->
            this.`$el`?.roomID = newValue
        })
        this.`$watch`("roomType", { newValue: Number, oldValue: Number ->
            this.`$el`?.roomType = newValue
        })
        this.`$watch`("icons", { newValue: Any, oldValue: Any ->
            this.`$el`?.icons = newValue
        })
    }
    open override fun NVLoad(): RoomRenderView {
        // The !! throws if no Android context is attached.
        val view = RoomRenderView(this.`$androidContext`!!);
        view.roomType = roomType
        view.icons = icons
        view.roomID = roomID
        return view
    }
    @WXComponentProp(name = "roomID")
    open fun componentSetRoomID(value: String) {
        this.roomID = value
        this.`$componentWatchDispatch`("roomID", value)
    }
    @WXComponentProp(name = "roomType")
    open fun componentSetRoomType(value: Number) {
        this.roomType = value
        this.`$componentWatchDispatch`("roomType", value)
    }
    @WXComponentProp(name = "icons")
    open fun componentSetIcons(value: Any) {
        this.icons = value
        this.`$componentWatchDispatch`("icons", value)
    }
}
