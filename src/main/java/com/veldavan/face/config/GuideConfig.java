/*
 * Holds five optional step color strings. Each getter resolves its own field through color, so the
 * getters behave alike and differ only in the field they read.
 */
package com.veldavan.face.config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

/**
 * The guide page's step colors, each a color string such as "#FF6600"; an empty one falls back to
 * the color resource that the caller names.
 */
public class GuideConfig {
    public String stepsActiveColor;
    public String stepsWaitColor;
    public String stepsIndexTextColor;
    public String stepsActiveTitleColor;
    public String stepsTitleColor;

    public int getStepsActiveColor(Context context, int defaultColorId) {
        return color(context, stepsActiveColor, defaultColorId);
    }

    public int getStepsWaitColor(Context context, int defaultColorId) {
        return color(context, stepsWaitColor, defaultColorId);
    }

    public int getStepsIndexTextColor(Context context, int defaultColorId) {
        return color(context, stepsIndexTextColor, defaultColorId);
    }

    public int getStepsActiveTitleColor(Context context, int defaultColorId) {
        return color(context, stepsActiveTitleColor, defaultColorId);
    }

    public int getStepsTitleColor(Context context, int defaultColorId) {
        return color(context, stepsTitleColor, defaultColorId);
    }

    private static int color(Context context, String value, int defaultColorId) {
        // Null and empty both fall back to the resource. A set value must be a form that
        // Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, or it throws
        // IllegalArgumentException; "#FF6600" gives 0xFFFF6600.
        return TextUtils.isEmpty(value) ? context.getColor(defaultColorId) : Color.parseColor(value);
    }
}
