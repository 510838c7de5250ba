/*
 * Positions each child by the SeatInfo stored in its tag, mapping template canvas coordinates into
 * this view's pixels. onMeasure records the view size as the canvas size and sizes each child to
 * its scaled seat region, and onLayout places the children using the same scale from computeScale.
 * Fill-screen templates scale to cover the view. Their small seats are either shifted to center
 * the scaled canvas or pushed to the right edge, depending on whether the local user holds a seat.
 * Every child must carry a SeatInfo tag, and the template must be set before measuring.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live.layer

import android.content.Context
import android.graphics.Point
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import io.trtc.tuikit.atomicxcore.impl.live.LayoutTemplate

class TemplateView(context: Context, roomId: String) : FrameLayout(context) {
    companion object {
        /**
         * Readable visibility names for the log line in setVisibility.
         */
        private val VISIBILITY_NAMES = SparseArray<String>().apply {
            put(View.VISIBLE, "VISIBLE")
            put(View.INVISIBLE, "INVISIBLE")
            put(View.GONE, "GONE")
        }

        /**
         * A null seat asks only whether the template has at most one seat, because && binds
         * tighter than ||.
         */
        private fun isFullSizeSeat(template: LayoutTemplate, seat: SeatInfo?): Boolean {
            return template.seats.size <= 1 || seat != null &&
                    seat.region.w == template.canvas.w &&
                    seat.region.h == template.canvas.h
        }
    }

    private val oid = this.hashCode()
    private val logger = LoggerFactory.create("TemplateView", "file", "AtomicXCore-Live", "TemplateView")

    /**
     * The defaults are 720x1280 dp in pixels, replaced by the measured size once a template with
     * seats is set.
     */
    private var canvasWidth = 0
    private var canvasHeight = 0
    var template: LayoutTemplate? = null

    /**
     * The value is only stored here and takes effect as a transparent background on the next
     * onMeasure.
     */
    var backgroundTransparent: Boolean = false
        set(transparent) {
            if (transparent == field) {
                return
            }
            field = transparent
        }

    init {
        logger.info("TemplateView new OID:$oid, roomId:$roomId")
        // default canvas size in device pixel
        canvasWidth = (context.resources.displayMetrics.density * 720f + 0.5f).toInt()
        canvasHeight = (context.resources.displayMetrics.density * 1280f + 0.5f).toInt()
    }

    /**
     * Fill-screen templates scale to cover the view, and others scale to fit inside it. Example: a
     * 1280x720 canvas in a 1080x1920 view gives 1080/1280 = 0.84 normally, but 1920/720 = 2.67 for
     * fill-screen. For a canvas narrower than the view, the result is canvasWidth/w for
     * fill-screen and canvasHeight/h otherwise.
     */
    private fun computeScale(template: LayoutTemplate): Float {
        val adaptiveW: Float
        val boxAspect = template.canvas.w.toFloat() / template.canvas.h.toFloat()
        val outerAspect = canvasWidth.toFloat() / canvasHeight.toFloat()
        var adaptiveScale = canvasWidth.toFloat() / template.canvas.w.toFloat()
        if (boxAspect >= outerAspect) {
            adaptiveW = (template.canvas.w * canvasHeight).toFloat() / template.canvas.h.toFloat()
            if (template.canvas.isFillScreenTemplate()) {
                adaptiveScale = adaptiveW / template.canvas.w.toFloat()
            }
        } else {
            val adaptiveH = (template.canvas.h * canvasWidth).toFloat() / template.canvas.w.toFloat()
            adaptiveScale = if (template.canvas.isFillScreenTemplate()) {
                adaptiveH / template.canvas.h.toFloat()
            } else {
                canvasHeight.toFloat() / template.canvas.h.toFloat()
            }
        }
        return adaptiveScale
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val tpl = template
        // Without seats the children get plain FrameLayout placement.
        if (tpl == null || tpl.seats.isEmpty()) {
            super.onLayout(changed, l, t, r, b)
            return
        }
        val count = childCount
        if (count <= 0) {
            super.onLayout(changed, l, t, r, b)
            return
        }

        // Compares the local user's id from TUIRoomEngine against every seat's user.
        val isSelfInSeat = tpl.seats.any {
            TUIRoomEngine.getSelfInfo().userId == it.userInfo.userID
        }
        val scale = computeScale(tpl)
        for (i in 0 until count) {
            val child = getChildAt(i)
            // Any child without a SeatInfo tag makes this cast throw.
            val seat = child.tag as SeatInfo
            val offset = Point(0, 0)

            // fill-screen template without self in a seat: shift so the
            // scaled canvas is centered in this view
            if (tpl.canvas.isFillScreenTemplate()
                && !isSelfInSeat
                && seat.region.h < tpl.canvas.h
                && seat.region.w < tpl.canvas.w
            ) {
                // Example: a 1280x720 canvas in a 1080x1920 view scales to 3413 px wide, and
                // offset.x = 1706.7 × (1 − 0.5625/1.778) ≈ 1166, which equals (3413 − 1080)/2, so
                // the canvas is centered.
                val templateAspect = tpl.canvas.w.toFloat() / tpl.canvas.h.toFloat()
                val outerAspect = canvasWidth.toFloat() / canvasHeight.toFloat()
                val virtualSeatWidth = (tpl.canvas.w * canvasHeight).toFloat() / tpl.canvas.h.toFloat()
                val virtualSeatHeight = (tpl.canvas.h * canvasWidth).toFloat() / tpl.canvas.w.toFloat()
                if (templateAspect >= outerAspect) {
                    offset.x = (virtualSeatWidth / 2 * (1 - outerAspect / templateAspect)).toInt()
                } else {
                    offset.y = (virtualSeatHeight / 2 * (1 - templateAspect / outerAspect)).toInt()
                }
            }

            val childLeft: Int
            // Small seats in a fill-screen template are pinned 12 dp from the right edge while the
            // local user is seated; their top still comes from the scaled region.
            if (tpl.canvas.isFillScreenTemplate() && isSelfInSeat && seat.region.h < tpl.canvas.h && seat.region.w < tpl.canvas.w) {
                // align to the right edge with a 12dp margin
                childLeft = canvasWidth - child.measuredWidth -
                        (12 * context.resources.displayMetrics.density + 0.5f).toInt()
            } else {
                childLeft = (seat.region.x * scale - offset.x).toInt()
            }
            val childTop = (seat.region.y * scale - offset.y).toInt()
            child.layout(
                childLeft,
                childTop,
                childLeft + child.measuredWidth,
                childTop + child.measuredHeight
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val tpl = template
        if (tpl == null || tpl.seats.isEmpty()) {
            return
        }
        // Only updated when a template with seats exists, so earlier values remain otherwise.
        canvasWidth = measuredWidth
        canvasHeight = measuredHeight

        if (backgroundTransparent) {
            setBackgroundResource(android.R.color.transparent)
        }
        val count = childCount
        if (count <= 0) {
            return
        }

        // With at most one seat, only the first child is measured, and it fills the whole view.
        if (isFullSizeSeat(tpl, null)) {
            val widthSpec = MeasureSpec.makeMeasureSpec(canvasWidth, MeasureSpec.EXACTLY)
            val heightSpec = MeasureSpec.makeMeasureSpec(canvasHeight, MeasureSpec.EXACTLY)
            getChildAt(0).measure(widthSpec, heightSpec)
            return
        }

        val scale = computeScale(tpl)
        for (i in 0 until count) {
            val child = getChildAt(i)
            val seat = child.tag as SeatInfo
            // Gone children are not measured here.
            if (child.visibility == View.GONE) continue
            var w = (seat.region.w * scale).toInt()
            var h = (seat.region.h * scale).toInt()
            // A seat covering the entire canvas fills the view exactly, avoiding rounding from the
            // scale.
            if (isFullSizeSeat(tpl, seat)) {
                w = canvasWidth
                h = canvasHeight
            }
            val widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
            val heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            child.measure(widthSpec, heightSpec)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Values missing from the table are logged as null.
        logger.info("setVisibility OID:$oid visibility:${VISIBILITY_NAMES.get(visibility)}")
    }
}
