/*
 * A function object that writes each Boolean it receives into a shared BooleanRef.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import kotlin.jvm.internal.Ref

class BooleanRefSetter(
    private val flagRef: Ref.BooleanRef,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        flagRef.element = value
    }
}
