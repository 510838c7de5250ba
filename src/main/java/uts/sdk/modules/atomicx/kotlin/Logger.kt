/*
 * Writes info and error lines to Android's log under the tag AtomicX.
 */
package uts.sdk.modules.atomicx.kotlin

import android.util.Log

/** The plug-in's log, under one tag. */
internal object Logger {
    private const val TAG = "AtomicX"

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
