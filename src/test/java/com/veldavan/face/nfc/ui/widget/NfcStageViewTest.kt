/*
 * Tests NfcStageView.setup. It hides the step bar unless
 * UICustomParams.AUTH_WORKFLOW_PROGRESS_SHOW is on. It labels steps from
 * MultiLangUtils.NFC_LANGUAGE, falling back to string resources. It paints the active document
 * step and the waiting face step from the guide config, falling back to color resources. The flag,
 * guide config and language map are process-wide statics, so each test sets them before building
 * the view and reset restores them afterwards.
 */
package com.veldavan.face.nfc.ui.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.veldavan.face.config.GuideConfig
import com.veldavan.face.nfc.R
import com.veldavan.face.ui.UICustomParams
import com.veldavan.face.utils.CustomConfigUtil
import com.veldavan.face.utils.MultiLangUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NfcStageViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        UICustomParams.AUTH_WORKFLOW_PROGRESS_SHOW = false
        CustomConfigUtil.guideConfig = null
        MultiLangUtils.NFC_LANGUAGE.clear()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!

    @Test
    fun hiddenWhileTheProgressFlagIsOff() {
        val view = NfcStageView(context)
        view.setup()
        assertEquals(View.GONE, view.visibility)
        // While hidden, setup also leaves the labels empty.
        assertEquals("", text(view, R.id.txt_stage_doc_verify).text.toString())
    }

    @Test
    fun showsStepLabelsFromLanguageOrResources() {
        UICustomParams.AUTH_WORKFLOW_PROGRESS_SHOW = true
        // Only the face step gets a language entry, so the document step shows the resource
        // fallback used when a key is absent.
        MultiLangUtils.NFC_LANGUAGE["stageFaceVerify"] = "Gesicht"
        val view = NfcStageView(context)
        view.setup()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(context.getString(R.string.dtf_nfc_stage_doc_verify), text(view, R.id.txt_stage_doc_verify).text.toString())
        assertEquals("Gesicht", text(view, R.id.txt_stage_face_verify).text.toString())
    }

    @Test
    fun paintsStepsInTheGuideColorsWithResourceFallbacks() {
        UICustomParams.AUTH_WORKFLOW_PROGRESS_SHOW = true
        CustomConfigUtil.guideConfig = GuideConfig().apply {
            stepsActiveColor = "#FF6600"
            stepsActiveTitleColor = "#112233"
            stepsIndexTextColor = "#000000"
        }
        val view = NfcStageView(context)
        view.setup()

        val active = text(view, R.id.img_stage_doc_verify)
        assertEquals(Color.parseColor("#FF6600"), (active.background as GradientDrawable).color!!.defaultColor)
        // stepsIndexTextColor "#000000" equals Color.BLACK and becomes the text color of the
        // active step's index.
        assertEquals(Color.BLACK, active.currentTextColor)
        assertEquals(Color.parseColor("#112233"), text(view, R.id.txt_stage_doc_verify).currentTextColor)

        // The guide config here sets no waiting or line color, so the face step, its label and the
        // line use resource defaults.
        val waiting = text(view, R.id.img_stage_face_verify)
        assertEquals(context.getColor(R.color.dtf_nfc_stage_default), (waiting.background as GradientDrawable).color!!.defaultColor)
        assertEquals(context.getColor(R.color.dtf_nfc_stage_text_default), text(view, R.id.txt_stage_face_verify).currentTextColor)
        val line = view.findViewById<View>(R.id.nfc_stage_line)!!.background as ColorDrawable
        assertEquals(context.getColor(R.color.dtf_nfc_stage_line_default), line.color)
    }
}
