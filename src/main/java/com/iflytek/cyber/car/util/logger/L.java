package com.iflytek.cyber.car.util.logger;

import android.util.Log;

/**
 * The app's log helper: every message goes to logcat under one tag.
 */
public class L {
    private static final String TAG = "CarHeadset";

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
