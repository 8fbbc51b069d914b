/*
 * Sets a white status bar with dark icons on Android M and above and leaves older versions and a
 * null window unchanged.
 */
package com.iflytek.cyber.car.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBarUtils {

    /**
     * 白色状态栏，深色图标
     */
    public static void setLightStatusBar(Window window) {
        // The light-icon flag exists only from M, so older versions keep their bar.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The translucent flag would override the color set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decorView = window.getDecorView();
        // ORed in so flags already set on the decor view are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
