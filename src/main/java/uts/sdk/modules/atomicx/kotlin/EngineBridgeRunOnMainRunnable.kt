/*
 * Wraps a Kotlin lambda as a Runnable that calls it on every run.
 */
package uts.sdk.modules.atomicx.kotlin

internal class EngineBridgeRunOnMainRunnable(private val block: () -> Unit) : Runnable {
    override fun run() {
        block()
    }
}
