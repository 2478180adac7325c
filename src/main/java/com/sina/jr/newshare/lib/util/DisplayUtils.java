/*
 * Converts between sp, dp and pixels using the context's display metrics, and reads the status bar
 * height from the platform's dimension resource.
 */
package com.sina.jr.newshare.lib.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * 状态栏高度，取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {

        int height = 0;

        // getIdentifier returns 0 when no such resource exists, which leaves the height at 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resId > 0) {
            height = context.getResources().getDimensionPixelSize(resId);
        }

        return height;
    }

    public static int sp2px(Context context, float sp) {

        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 14 sp at
        // scaledDensity 2.75 is 38.5, which becomes 39.
        return (int) (sp * scaledDensity + 0.5F);
    }

    public static float px2sp(Context context, float px) {

        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // The result is not rounded, so px2sp(sp2px(x)) can differ slightly from x.
        return px / scaledDensity;
    }

    public static int dpToPx(Context context, float dp) {

        float density = context.getResources().getDisplayMetrics().density;

        return (int) (dp * density + 0.5F);
    }
}
