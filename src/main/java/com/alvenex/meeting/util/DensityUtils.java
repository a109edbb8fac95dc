/*
 * Converts the screen's size in pixels into dp by dividing it by the display density.
 */
package com.alvenex.meeting.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    /** 屏幕宽度(dp) */
    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // E.g. 1920 px at density 1.5 gives 1280 dp; the cast drops any fraction.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /** 屏幕高度(dp) */
    public static int getScreenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }
}
