// Stand-in for DebugLog of the unpublished com.utility library: logcat output under one tag.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Exception exception) {
        Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }
}
