/*
 * Converts dp to pixels with the display density and replaces a color's alpha.
 */
package com.veldavan.face.camera.utils;

import android.content.Context;
import android.graphics.Color;

public class DisplayUtil {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Keeps the color's RGB and replaces its alpha with the given fraction (0 to 1).
     */
    public static int setAlphaToColor(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
