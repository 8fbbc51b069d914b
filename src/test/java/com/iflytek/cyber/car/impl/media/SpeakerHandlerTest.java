package com.iflytek.cyber.car.impl.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

// instrumented so that SpeakerHandler's System.currentTimeMillis follows the test clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.iflytek.cyber.car.impl.media")
public class SpeakerHandlerTest {

    @Test
    public void setVolumeHasFloorOfSevenAndTimeGuards() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SpeakerHandler speaker = new SpeakerHandler(app);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // ignored within 10 s of creation
        assertFalse(speaker.setVolume((byte) 50));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // 3 % is raised to 7 %
        assertTrue(speaker.setVolume((byte) 3));
        assertEquals(Math.round(7 * max / 100f), am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // within 1 s of the last accepted call: refused, and the refusal does not restart the window
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertFalse(speaker.setVolume((byte) 100));
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        assertTrue(speaker.setVolume((byte) 100));
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
