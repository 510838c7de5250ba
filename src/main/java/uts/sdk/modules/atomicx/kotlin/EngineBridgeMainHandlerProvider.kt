/*
 * Supplies a Handler bound to the main looper, creating a new one on each invoke.
 */
package uts.sdk.modules.atomicx.kotlin

import android.os.Handler
import android.os.Looper

internal object EngineBridgeMainHandlerProvider : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
