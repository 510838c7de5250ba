// Stand-in for the uni-app host: the component base class with its props, watchers, $el and NV
// life cycle, as the host drives them: props through their @WXComponentProp setters, then mount.
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import com.taobao.weex.ui.component.WXComponentProp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer

abstract class UTSComponent<T : View>(
    val instance: UniSDKInstance,
    val parent: AbsVContainer<*>,
    val componentData: AbsComponentData<*>,
) {
    private val watchers = HashMap<String, MutableList<(Any?, Any?) -> Unit>>()
    private val values = HashMap<String, Any?>()
    private var initialized = false

    val `$androidContext`: Context?
        get() = instance.context

    /** The component's view, from NVLoad until unmount. */
    var `$el`: T? = null
        private set

    @Suppress("UNCHECKED_CAST")
    fun <V> `$watch`(name: String, callback: (V, V) -> Unit) {
        watchers.getOrPut(name) { mutableListOf() }.add(callback as (Any?, Any?) -> Unit)
    }

    /** Tells the prop's watchers its new and old value. */
    fun `$componentWatchDispatch`(name: String, value: Any?) {
        val old = if (values.containsKey(name)) values[name] else value
        values[name] = value
        watchers[name]?.toList()?.forEach { it(value, old) }
    }

    open fun `$init`() {}

    open fun created() {}

    abstract fun NVLoad(): T

    open fun NVLoaded() {}

    open fun NVLayouted() {}

    open fun NVBeforeUnload() {}

    open fun NVUnloaded() {}

    open fun unmounted() {}

    private fun init() {
        if (!initialized) {
            initialized = true
            `$init`()
            created()
        }
    }

    /** The host sets a prop through the setter that names it. */
    fun setProp(name: String, value: Any?) {
        init()
        javaClass.methods.first { it.getAnnotation(WXComponentProp::class.java)?.name == name }.invoke(this, value)
    }

    /** The host mounts the component: its view is made and laid out. */
    fun mount(): T {
        init()
        `$el` = NVLoad()
        NVLoaded()
        NVLayouted()
        return `$el`!!
    }

    fun unmount() {
        NVBeforeUnload()
        `$el` = null
        NVUnloaded()
        unmounted()
    }
}
