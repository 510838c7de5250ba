/*
 * Places one view over the bounding box of all seat regions in a layout template, scaled from
 * template canvas units to this view's pixel width. The canvas width starts as 720 dp converted to
 * pixels and then follows the measured width. When the size changes, the stored fillScreenView is
 * laid out again with the stored template. Callers must set both fields for that re-layout to
 * happen, and removeAllViews clears them.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import io.trtc.tuikit.atomicxcore.impl.live.LayoutTemplate

class BattleWidgetsLayerView(context: Context, roomId: String) : FrameLayout(context) {
    /**
     * Identity hash used only to tag log lines from this instance.
     */
    private val oid = this.hashCode()
    private val logger = LoggerFactory.create(
        "BattleWidgetsLayerView", "file", "AtomicXCore-Live", "BattleWidgetsLayerView"
    )

    /**
     * Pixel width that the template canvas width maps onto, rounded to the nearest pixel; every
     * later measure pass overwrites it.
     */
    private var canvasWidth = 0
    var template: LayoutTemplate? = null
    var fillScreenView: View? = null

    init {
        logger.info("BattleWidgetsLayerView new OID:$oid,roomId:$roomId")
        // default canvas size in device pixel
        canvasWidth = (context.resources.displayMetrics.density * 720f + 0.5f).toInt()
    }

    /**
     * With update false the view is added; with update true only its layout params are rewritten.
     * Example: canvasWidth 1080 and canvas.w 720 give scale 1.5, so seats (0,0,360,640) and
     * (360,0,360,640) form box 0,0 to 720,640 and become width 1080, height 960, margins 0.
     */
    fun layoutFillScreen(view: View, template: LayoutTemplate, update: Boolean) {
        // No scale can be derived from a zero width, so an already added view is left untouched in
        // this case.
        if (canvasWidth <= 0 || template.canvas.w <= 0) {
            // fallback to wrap content when canvas metrics are unavailable
            if (!update) {
                addView(view, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ))
            }
            return
        }

        // Left and top start at MAX_VALUE so the first seat sets them; right and bottom start at
        // 0, which assumes non-negative region coordinates.
        val bbox = Rect().apply {
            left = Int.MAX_VALUE
            top = Int.MAX_VALUE
            right = 0
            bottom = 0
        }
        for (info in template.seats) {
            bbox.left = minOf(bbox.left, info.region.x)
            bbox.top = minOf(bbox.top, info.region.y)
            bbox.right = maxOf(bbox.right, info.region.x + info.region.w)
            bbox.bottom = maxOf(bbox.bottom, info.region.y + info.region.h)
        }
        // Only the width ratio is used, so height is scaled by the same factor and the box keeps
        // its aspect.
        val scale = canvasWidth.toFloat() / template.canvas.w
        val bboxW = (bbox.width() * scale).toInt()
        val bboxH = (bbox.height() * scale).toInt()
        val bboxL = (bbox.left * scale).toInt()
        val bboxT = (bbox.top * scale).toInt()
        if (update) {
            // Existing FrameLayout params are reused so other fields on them survive; any other
            // params type is replaced.
            val layoutParams = view.layoutParams as? FrameLayout.LayoutParams
                ?: LayoutParams(bboxW, bboxH)
            layoutParams.apply {
                width = bboxW
                height = bboxH
                leftMargin = bboxL
                topMargin = bboxT
            }
            view.layoutParams = layoutParams
            logger.info("applyFillScreenLayout(update) OID:$oid l:$bboxL,t:$bboxT,w:$bboxW,h:$bboxH")
        } else {
            val layoutParams = LayoutParams(bboxW, bboxH).apply {
                topMargin = bboxT
                leftMargin = bboxL
            }
            logger.info("addFillScreenView OID:$oid l:${layoutParams.leftMargin},t:${layoutParams.topMargin},w:${layoutParams.width},h:${layoutParams.height}")
            addView(view, layoutParams)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Keeps the scale in layoutFillScreen tied to the actual width after each measure.
        canvasWidth = measuredWidth
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-layout only on a real size change.
        if (w == oldw && h == oldh) {
            return
        }
        canvasWidth = w
        val fillView = fillScreenView
        val tpl = template
        // Only re-lays out a view that is still a child here, and passes update so it is not added
        // a second time.
        if (fillView != null && tpl != null && fillView.parent == this) {
            logger.info("onSizeChanged OID:$oid re-layout fill screen view, w:$w,h:$h")
            layoutFillScreen(fillView, tpl, update = true)
        }
    }

    /**
     * Dropping the references stops onSizeChanged from laying out a view that was just removed.
     */
    override fun removeAllViews() {
        super.removeAllViews()
        fillScreenView = null
        template = null
    }
}
