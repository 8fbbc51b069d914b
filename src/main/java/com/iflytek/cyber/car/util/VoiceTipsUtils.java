/*
 * Plays short bundled voice tips through one shared MediaPlayer, releasing it on completion or
 * when the next tip starts.
 */
package com.iflytek.cyber.car.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

/**
 * Short local voice tips, played without the engine.
 */
public class VoiceTipsUtils {

    public enum Type {
        /**
         * No headset is linked.
         */
        NO_DEVICE
    }

    /**
     * Shared by all calls; null while no tip plays.
     */
    private static MediaPlayer player;

    public static void play(Context context, Type type) {
        int res;
        switch (type) {
            case NO_DEVICE:
            default:
                // Every type, including any future one, falls back to this tip.
                res = R.raw.tips_no_device;
                break;
        }
        // A new tip replaces the one still playing.
        release();
        // The application context keeps this static player from holding an activity.
        player = MediaPlayer.create(context.getApplicationContext(), res);
        // create returns null when the resource cannot be prepared.
        if (player == null) {
            L.e("提示音播放失败");
            return;
        }
        // Releases itself after finishing, so a finished tip holds no player.
        player.setOnCompletionListener(mp -> release());
        player.start();
    }

    private static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
