package uts.sdk.modules.atomicx.kotlin

/**
 * Dispatches an engine event to all registered observers on the main thread.
 */
internal class EngineBridgeDispatchEventRunnable(
    private val eventName: String,
    private val jsonData: String,
) : Runnable {
    override fun run() {
        // Iterate over a snapshot of the observers.
        val snapshot = EngineBridge.observers.toList()
        // With no observers there is nothing to do. The copy above lets observers be added or
        // removed during dispatch without disturbing this loop.
        if (snapshot.isEmpty()) {
            return
        }
        for (observer in snapshot) {
            try {
                observer.onEngineEvent(eventName, jsonData)
            } catch (_: Exception) {
                // Listener exception must not affect other listeners
            }
        }
    }
}
