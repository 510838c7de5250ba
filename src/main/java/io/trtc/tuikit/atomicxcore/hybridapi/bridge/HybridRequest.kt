package io.trtc.tuikit.atomicxcore.hybridapi.bridge

/**
 * A call from the hybrid side: the api's name, its parameters by name, and, for a store's api,
 * the store and its createStoreParams as listener options give them.
 */
data class HybridRequest(
    val api: String = "",
    val params: Map<String, Any?>? = null,
    val store: String? = null,
    val createStoreParams: String? = null,
)
