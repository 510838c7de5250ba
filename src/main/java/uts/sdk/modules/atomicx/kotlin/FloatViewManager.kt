/*
 * Shows the current call's view in an overlay window and reports the outcome to a listener with
 * one of the codes below. startFloatView checks overlay permission, then that a call exists, then
 * that the options parse, and stops at the first failure before touching any window. It then
 * removes any earlier window before adding the new one. The click listener is stored apart from
 * the window and read at each click, so it can be set before or after the window is shown.
 */
package uts.sdk.modules.atomicx.kotlin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import org.json.JSONException
import org.json.JSONObject

/**
 * The small window over the app that holds the current call's view. The options JSON gives its
 * position and size in pixels: {"x", "y", "width", "height"}.
 */
@SuppressLint("StaticFieldLeak")
object FloatViewManager {
    const val SUCCESS = 0
    const val ERR_NO_OVERLAY_PERMISSION = -1
    const val ERR_NO_CALL = -2
    const val ERR_INVALID_OPTIONS = -3

    /**
     * Holds the one window that was added; stopFloatView removes it through the window manager of
     * the view's own context.
     */
    internal var floatView: View? = null
    private var clickListener: (() -> Unit)? = null

    fun startFloatView(context: Context, options: String, listener: (code: Int, message: String) -> Unit) {
        if (!Settings.canDrawOverlays(context)) {
            listener(ERR_NO_OVERLAY_PERMISSION, "no permission to draw over other apps")
            return
        }
        // An empty inviter ID is taken to mean there is no call.
        if (CallStore.currentCallInfo().inviterId.isEmpty()) {
            listener(ERR_NO_CALL, "no call to show")
            return
        }
        val json = try {
            JSONObject(options.ifEmpty { "{}" })
        } catch (e: JSONException) {
            listener(ERR_INVALID_OPTIONS, "invalid options: ${e.message}")
            return
        }
        // Removes any earlier window first, so repeated calls never stack windows.
        stopFloatView()
        val density = context.resources.displayMetrics.density
        // A missing width or height falls back to 110 by 196 dp in pixels, which is 220 by 392 at
        // density 2.0; a missing x or y gives 0, measured from the top-left corner.
        val params = WindowManager.LayoutParams(
            json.optInt("width", (110 * density).toInt()),
            json.optInt("height", (196 * density).toInt()),
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            x = json.optInt("x")
            y = json.optInt("y")
        }
        val window = FrameLayout(context).apply {
            addView(CallCoreView(context))
            setOnClickListener { clickListener?.invoke() }
        }
        context.getSystemService(WindowManager::class.java)!!.addView(window, params)
        floatView = window
        Logger.i("float view shown at ${params.x},${params.y} ${params.width}x${params.height}")
        listener(SUCCESS, "success")
    }

    fun stopFloatView() {
        floatView?.let { it.context.getSystemService(WindowManager::class.java)!!.removeView(it) }
        floatView = null
    }

    fun addFloatViewListener(click: () -> Unit) {
        clickListener = click
    }

    fun removeFloatViewListener() {
        clickListener = null
    }
}
