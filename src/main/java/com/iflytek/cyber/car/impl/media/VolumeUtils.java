/*
 * Converts between a percent and a stream's volume index through AudioManager, rounding in both
 * directions and clamping percents to 0-100.
 */
package com.iflytek.cyber.car.impl.media;

import android.media.AudioManager;
import android.os.Build;

/**
 * Volume in percent (0-100) over a stream's index range (0 to getStreamMaxVolume).
 */
public class VolumeUtils {

    public static int getStreamVolumePercent(AudioManager mgr, int stream) {
        int max = mgr.getStreamMaxVolume(stream);
        if (max <= 0) {
            return 0;
        }
        // With max 15 and index 7, 700 / 15 = 46.67, which rounds to 47.
        return Math.round(mgr.getStreamVolume(stream) * 100f / max);
    }

    public static void setStreamVolumePercent(AudioManager mgr, int stream, int percent) {
        int max = mgr.getStreamMaxVolume(stream);
        percent = Math.max(0, Math.min(100, percent));
        // 47% of 15 is 7.05, which rounds to index 7; flag 0 shows no volume UI. Adjusting by +80
        // from 47 clamps to 100.
        mgr.setStreamVolume(stream, Math.round(percent * max / 100f), 0);
    }

    public static void adjustStreamVolumePercent(AudioManager mgr, int stream, int delta) {
        setStreamVolumePercent(mgr, stream, getStreamVolumePercent(mgr, stream) + delta);
    }

    public static void setStreamMute(AudioManager mgr, int stream, boolean mute) {
        // From Android 6.0 muting goes through adjustStreamVolume, because setStreamMute is
        // deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.adjustStreamVolume(stream, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            mgr.setStreamMute(stream, mute);
        }
    }
}
