/*
 * Shows a two-step progress strip for a flow that verifies a document and then a face. Each
 * constructor inflates the same layout and caches the step views. Callers must then call setup.
 * When the workflow-progress flag is off, setup hides the view. Otherwise it shows the view,
 * colors it from the shared guide config and sets localized titles for both steps. The document
 * step is styled as active and the face step as waiting.
 */
package com.veldavan.face.nfc.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.GuideConfig;
import com.veldavan.face.nfc.R;
import com.veldavan.face.ui.UICustomParams;
import com.veldavan.face.utils.CustomConfigUtil;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.face.utils.ResourceUtil;

/**
 * 闸口: 证照认证、人脸识别切换
 */
public class NfcStageView extends FrameLayout {
    private TextView imgStageDocVerify;
    private TextView txtStageDocVerify;
    private TextView imgStageFaceVerify;
    private TextView txtStageFaceVerify;
    private View stageLine;


    public NfcStageView(Context context) {
        super(context);
        init();
    }

    public NfcStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NfcStageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is attached to this view. Any id it lacks leaves the matching field null,
        // which is why every later method null-checks these fields.
        inflate(getContext(), R.layout.dtf_nfc_section_layout_stage, this);
        imgStageDocVerify  = findViewById(R.id.img_stage_doc_verify);
        txtStageDocVerify  = findViewById(R.id.txt_stage_doc_verify);
        imgStageFaceVerify = findViewById(R.id.img_stage_face_verify);
        txtStageFaceVerify = findViewById(R.id.txt_stage_face_verify);
        stageLine = findViewById(R.id.nfc_stage_line);
    }

    public void setup() {
        if (!UICustomParams.AUTH_WORKFLOW_PROGRESS_SHOW) {
             // 当前实例未开启流程提示
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        // A null guide config makes applyConfig return early, so the layout's own colors stay in
        // place while the titles are still set below.
        applyConfig(CustomConfigUtil.guideConfig);
        setDocVerifyText(MultiLangUtils.getNFCLanguageValue(getContext(),"stageDocVerify",R.string.dtf_nfc_stage_doc_verify));
        setFaceVerifyText(MultiLangUtils.getNFCLanguageValue(getContext(),"stageFaceVerify",R.string.dtf_nfc_stage_face_verify));
    }

    private void applyConfig(GuideConfig guideConfig) {
        if (guideConfig == null) {
            return;
        }

        if (imgStageDocVerify != null) {
            // The background is replaced before it is read, so the tint applies to this fresh
            // drawable. Tinting only happens when the drawable is a GradientDrawable; any other
            // drawable keeps the resource's colors.
            imgStageDocVerify.setBackgroundResource(R.drawable.dtf_nfc_stage_selected_icon);
            Drawable background = imgStageDocVerify.getBackground();
            if (background instanceof GradientDrawable) {
                int main = guideConfig.getStepsActiveColor(getContext(), ResourceUtil.getColorResourceID("dtf_color_nfc_main_color"));
                GradientDrawable gd = (GradientDrawable) background;
                gd.setColor(main);
                // The ring is the active color at 0.2 alpha, drawn as a 10dp stroke around the
                // solid fill.
                int light = DisplayUtil.setAlphaToColor(main, 0.2f);
                gd.setStroke(DisplayUtil.dip2px(getContext(), 10),light);
            }
            imgStageDocVerify.setTextColor(guideConfig.getStepsIndexTextColor(getContext(),android.R.color.white));
        }
        if (txtStageDocVerify != null) {
            txtStageDocVerify.setTextColor(guideConfig.getStepsActiveTitleColor(getContext(), ResourceUtil.getColorResourceID("dtf_color_nfc_main_color")));
        }

        if (imgStageFaceVerify != null) {
            imgStageFaceVerify.setBackgroundResource(R.drawable.dtf_nfc_stage_default_icon);
            Drawable background = imgStageFaceVerify.getBackground();
            if (background instanceof GradientDrawable) {
                // The waiting step gets only a fill color, with no stroke.
                int stepsWaitColor = guideConfig.getStepsWaitColor(getContext(),R.color.dtf_nfc_stage_default);
                ((GradientDrawable) background).setColor(stepsWaitColor);
            }
            imgStageFaceVerify.setTextColor(guideConfig.getStepsIndexTextColor(getContext(),android.R.color.white));
        }

        if (txtStageFaceVerify != null) {
            txtStageFaceVerify.setTextColor(guideConfig.getStepsTitleColor(getContext(), R.color.dtf_nfc_stage_text_default));
        }

        if (stageLine != null) {
            // The connector uses the same wait-color getter as the face step but its own fallback
            // resource, so the two match by default only if those resources agree.
            stageLine.setBackgroundColor(guideConfig.getStepsWaitColor(getContext(),R.color.dtf_nfc_stage_line_default));
        }
    }

    /**
     * Both setters quietly do nothing when the title view is missing from the layout.
     */
    private void setDocVerifyText(String text) {
        if (txtStageDocVerify != null) {
            txtStageDocVerify.setText(text);
        }
    }
    private void setFaceVerifyText(String text) {
        if (txtStageFaceVerify != null) {
            txtStageFaceVerify.setText(text);
        }
    }
}
