/*
 * Reads screen metrics from the context's resources: width and height in pixels from
 * DisplayMetrics, the status bar height from a platform dimension.
 */
package com.solterio.weather.forecast.weather.util;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 0 when the platform declares no status bar height
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, which the next line checks.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
