package com.iflytek.cyber.car.core;

import static com.iflytek.cyber.car.LocalServer.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.LocalServer;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.observer.auth.ConnectionObserver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.iflytek.cyber.car.impl.media")
public class EngineServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final LocalServer local = new LocalServer();
    private EngineService service;

    @Before
    public void setUp() throws Exception {
        PreferenceManager.putString(app, "app_access_token", "device-token");
        service = Robolectric.buildService(EngineService.class).create().get();
    }

    /** Hands the command last sent by the app's code to the service. */
    private void run() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        service.onStartCommand(intent, 0, 1);
    }

    @Test
    public void musicCommandsReachThePlaybackController() throws Exception {
        ShadowLog.clear();
        EngineAction.playSong(app);
        run();
        EngineAction.pauseSong(app);
        run();
        EngineAction.nextSong(app);
        run();
        EngineAction.previousSong(app);
        run();
        MusicStorage.get().setMusicPlaying(true);
        EngineAction.playOrPauseSong(app);
        run();
        MusicStorage.get().setMusicPlaying(false);
        EngineAction.playOrPauseSong(app);
        run();

        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("PlaybackController Calling ")) {
                calls.add(item.msg.substring(item.msg.indexOf("Calling ") + 8));
            }
        }
        assertEquals(Arrays.asList("playButtonPressed()", "pauseButtonPressed()", "nextButtonPressed()",
                "previousButtonPressed()", "pauseButtonPressed()", "playButtonPressed()"), calls);
        // next and previous each leave a check 4 s later on a timer thread: it runs before the next test
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread ->
                thread.getName().startsWith("Timer-") && thread.getState() == Thread.State.TIMED_WAITING));
    }

    @Test
    public void volumeCommandSetsTheByteAsPercentAndMuteTheGivenState() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        EngineAction.setVolume(app, (byte) 60);
        run();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(60 * max / 100f), am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // mute is set as asked, not toggled
        EngineAction.setMute(app, true);
        run();
        EngineAction.setMute(app, true);
        run();
        assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
        EngineAction.setMute(app, false);
        run();
        assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void naviTtsPlaysTheSynthesizedAudioUntilReleased() throws Exception {
        local.server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{'R', 'I', 'F', 'F', 0, 0})));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        EngineAction.sendNaviTts(app, "前方路口右转");
        run();
        RecordedRequest request = local.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("前方路口右转", request.getRequestUrl().queryParameter("text"));
        waitUntil(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        EngineAction.stopNaviTts(app);
        run();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void connectionCardSetsStateAndReachesTheCurrentActivityOnly() {
        // started with a device token: CONNECTED, reconnect finished
        assertEquals("CONNECTED", CarApp.from(app).getState());
        assertEquals(2, CarApp.from(app).getReconnectState());

        Activity current = Robolectric.buildActivity(Activity.class).get();
        Activity other = Robolectric.buildActivity(Activity.class).get();
        CarApp.from(app).setCurrentActivity(current);
        int[] connected = new int[2];
        service.addObserver(new ConnectionObserver(current, () -> connected[0]++));
        service.addObserver(new ConnectionObserver(other, () -> connected[1]++));

        EngineAction.restartIvs(app);
        run();
        assertArrayEquals(new int[]{1, 0}, connected);
        assertEquals("CONNECTED", CarApp.from(app).getState());
    }
}
