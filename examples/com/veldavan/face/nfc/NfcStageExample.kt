/*
 * Builds the stage widget under Robolectric and calls setup twice: first with the progress flag
 * off, then with it on and a guide config that sets the active color. After each call it prints
 * the widget's visibility; after the second it prints, for the first two steps, the icon's text
 * and fill color and the label's text and color.
 */
package com.veldavan.face.nfc

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.veldavan.face.config.GuideConfig
import com.veldavan.face.nfc.ui.widget.NfcStageView
import com.veldavan.face.ui.UICustomParams
import com.veldavan.face.utils.CustomConfigUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An app that inflates the stage widget, turns the progress on and sets a guide config. */
@RunWith(RobolectricTestRunner::class)
class NfcStageExample {
    @Test
    fun run() {
        val view = NfcStageView(RuntimeEnvironment.getApplication())
        view.setup()
        println("progress off: visibility=${view.visibility}")

        // Both settings are statics, so they stay set for any later code in the same process.
        UICustomParams.AUTH_WORKFLOW_PROGRESS_SHOW = true
        CustomConfigUtil.guideConfig = GuideConfig().apply { stepsActiveColor = "#FF6600" }
        view.setup()
        println("progress on: visibility=${view.visibility}")
        for ((name, img, txt) in listOf(
            Triple("active", R.id.img_stage_doc_verify, R.id.txt_stage_doc_verify),
            Triple("waiting", R.id.img_stage_face_verify, R.id.txt_stage_face_verify),
        )) {
            val step = view.findViewById<TextView>(img)!!
            val label = view.findViewById<TextView>(txt)!!
            val fill = (step.background as GradientDrawable).color!!.defaultColor
            println("$name step '${step.text}': fill=#%08X label='${label.text}' labelColor=#%08X".format(fill, label.currentTextColor))
        }
    }
}
