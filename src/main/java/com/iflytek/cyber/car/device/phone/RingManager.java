/*
 * Preloads three short cue sounds into a one-stream SoundPool and plays them by constant id. The
 * constructor loads each raw resource and records the returned sample id in a sparse map keyed by
 * the tone constant, which play then looks up.
 */
package com.iflytek.cyber.car.device.phone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.RawRes;
import android.util.SparseIntArray;

import com.iflytek.cyber.headset.R;

public class RingManager {
    public static final int TONE_REC_START = 1;
    public static final int TONE_REC_STOP = 2;
    public static final int TONE_RESULT = 3;

    private final Context context;
    private final SoundPool soundPool;
    private final SparseIntArray tones = new SparseIntArray();

    public RingManager(Context context) {
        this.context = context;
        // With only one stream allowed, starting a tone while another is sounding stops the older
        // one.
        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build())
                .build();

        load(TONE_REC_START, R.raw.tone_rec_start);
        load(TONE_REC_STOP, R.raw.tone_rec_end);
        load(TONE_RESULT, R.raw.tone_result);
    }

    private void load(int tone, @RawRes int resId) {
        tones.put(tone, soundPool.load(context, resId, 1));
    }

    public boolean play(int tone) {
        // -1 marks an unknown tone, so play(4) returns false; true only means a sample id was
        // registered, not that loading has finished.
        int soundId = tones.get(tone, -1);
        if (soundId == -1) {
            return false;
        }

        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);

        return true;
    }
}
