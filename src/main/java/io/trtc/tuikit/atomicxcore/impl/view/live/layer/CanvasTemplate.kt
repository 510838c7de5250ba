/*
 * Returns true only for canvas template IDs 601 and 605.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas

fun LiveCanvas.isFillScreenTemplate(): Boolean {
    return templateID == 601
            || templateID == 605
}
