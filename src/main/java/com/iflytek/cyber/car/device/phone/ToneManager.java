/*
 * Plays a single raw voice clip through one reusable MediaPlayer and exposes a public state flag.
 * The flag is set to STATE_VOICE when playback starts in the prepared callback and back to
 * STATE_IDLE on completion.
 */
package com.iflytek.cyber.car.device.phone;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.io.IOException;

public class ToneManager {
    private Context context;
    private MediaPlayer mediaPlayer;
    public int state = STATE_IDLE;
    public final static int STATE_IDLE = 0;
    public final static int STATE_VOICE = 1;

    public ToneManager(Context context) {
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
    }

    public void play() {
        // A call made while the clip is playing is ignored rather than restarting it.
        if (mediaPlayer.isPlaying()) {
            return;
        }
        // Reset returns the player to its idle state, which setDataSource requires after an
        // earlier clip has finished.
        mediaPlayer.reset();
        AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(R.raw.am_here);
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength ());
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(mp -> {
            L.e("播音结束");
            state = STATE_IDLE;
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            L.e("播音开始");
            state = STATE_VOICE;
            mediaPlayer.start();
        });
        try {
            // Playback starts from the prepared listener, not here; an IOException from the data
            // source or from prepare is only printed.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
