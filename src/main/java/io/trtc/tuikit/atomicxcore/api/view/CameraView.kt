package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import com.tencent.cloud.tuikit.engine.common.TUIVideoView

/** The view that a camera test previews the camera in. */
open class CameraView(context: Context) : TUIVideoView(context)
