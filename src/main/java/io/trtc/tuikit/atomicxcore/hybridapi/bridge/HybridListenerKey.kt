package io.trtc.tuikit.atomicxcore.hybridapi.bridge

/**
 * One listened field of a store: type is "state"; createStoreParams picks the store instance (a
 * live ID, a conversation ID, a message's JSON), "" where the store takes none.
 */
data class HybridListenerKey(
    val type: String,
    val store: String,
    val name: String,
    val createStoreParams: String?,
    val listenerID: String?,
) {
    /** The key that the plug-in's listeners are registered under: store, name and params joined by "_". */
    fun eventKey(): String = store + "_" + name + "_" + createStoreParams
}
