package com.iflytek.cyber.car.navi;

import android.content.Context;

import com.iflytek.cyber.headset.R;

/**
 * Chinese time and length texts of routes, with a space between number and unit.
 */
public class NaviUtils {

    /**
     * 3900 gives "1 小时 5 分钟", 3600 "1 小时", 300 "5 分钟"; under a minute the seconds, "30 秒".
     */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return minutes > 0 ? hours + " 小时 " + minutes + " 分钟" : hours + " 小时";
        } else if (minutes > 0) {
            return minutes + " 分钟";
        } else {
            return seconds + " 秒";
        }
    }

    /**
     * Below 1000 m in meters ("800 米"), else in kilometers with one decimal, a zero decimal
     * dropped ("1.2 公里", "3 公里").
     */
    public static String formatLength(Context context, int meters) {
        if (meters < 1000) {
            return context.getString(R.string.format_length_meter, meters);
        }
        int tenths = Math.round(meters / 100f);
        String kilometers = tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10;
        return context.getString(R.string.format_length_kilometer, kilometers);
    }
}
