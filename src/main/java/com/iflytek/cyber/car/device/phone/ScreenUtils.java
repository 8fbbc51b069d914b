/*
 * Converts dp to pixels and reads the display width.
 */
package com.iflytek.cyber.car.device.phone;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /**
     * 使用系统的屏幕密度，不需要 Context，可用于静态常量
     */
    public static int dpToPx(int dp) {
        // The result is rounded. At density 1.5, 10 dp becomes 15 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getWidth(Context context) {
        // Reads the width from the given context's resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
