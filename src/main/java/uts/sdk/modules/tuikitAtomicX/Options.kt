package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/** An experimental call for the room engine, as JSON, and where its response goes. */
class CallExperimentalAPIOptions(
    var jsonData: String,
    var onResponse: ((jsonData: String) -> Unit)? = null,
)

/** CallExperimentalAPIOptions as JS hands it in. */
open class CallExperimentalAPIOptionsJSONObject(
    open var jsonData: String = "",
    open var onResponse: UTSCallback? = null,
) : UTSJSONObject()

/**
 * A listener of a store's field: the store, the field's name, the listener's ID, and params whose
 * createStoreParams picks the store instance.
 */
open class HybridListenerOptions(
    open var type: String? = null,
    open var store: String = "",
    open var name: String = "",
    open var roomID: String? = null,
    open var listenerID: String? = null,
    open var params: Any? = null,
) : UTSJSONObject()

/** HybridListenerOptions as JS hands it in. */
open class HybridListenerOptionsJSONObject(
    type: String? = null,
    store: String = "",
    name: String = "",
    roomID: String? = null,
    listenerID: String? = null,
    params: Any? = null,
) : HybridListenerOptions(type, store, name, roomID, listenerID, params)
