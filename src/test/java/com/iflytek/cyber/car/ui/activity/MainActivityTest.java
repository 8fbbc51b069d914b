/*
 * Robolectric tests for the main screen. They cover binding to EngineService, switching between
 * the music and phone tabs of the draggable panel, the music seek bar following playback, the
 * player dialog's callback registration, and pressing play with no headset connected. setUp builds
 * the service and registers its binder, so the activity binds to that same instance. tearDown
 * resets ShadowMediaPlayer's static providers and listeners and the shared music-playing flag
 * between tests. Who is registered for playback is checked by reading the controller's private
 * callback list through reflection.
 */
package com.iflytek.cyber.car.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.impl.media.MediaPlayerHandler;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.ui.fragment.MusicTabFragment;
import com.iflytek.cyber.car.ui.fragment.PhoneTabFragment;
import com.iflytek.cyber.car.ui.view.DraggableTab;
import com.iflytek.cyber.headset.R;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private Application app;
    private EngineService service;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        service = Robolectric.buildService(EngineService.class).create().get();
        // With this binder registered, the activity's bind returns this service, which the first
        // test confirms through mEngineService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EngineService.class), service.onBind(new Intent()));
        // Opened the way login success opens it.
        Intent intent = new Intent(app, MainActivity.class).putExtra("already_init", false);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
        MusicStorage.get().setMusicPlaying(false);
    }

    @Test
    public void startsBindsServiceAndSwitchesTabs() {
        // The activity starts EngineService as well as binding to it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EngineService.class.getName(), started.getComponent().getClassName());
        assertSame(service, activity.mEngineService);

        assertTrue(currentTab() instanceof MusicTabFragment);
        DraggableTab tab = activity.findViewById(R.id.draggable_tab);
        // The view tagged 1 opens the phone tab and the view tagged 0 the music tab.
        tab.findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentTab() instanceof PhoneTabFragment);
        tab.findViewWithTag(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentTab() instanceof MusicTabFragment);
        // collapsed again, touches beside the panel pass through
        assertFalse(tab.isClickable());
    }

    @Test
    public void musicTabFollowsPlaybackExceptUnderTheFingerUntilDestroyed() {
        // Every data source reports a 200000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MusicTabFragment music = (MusicTabFragment) currentTab();
        MediaPlayerHandler player = service.getPlaybackController().getMediaPlayer();
        player.prepare("http://127.0.0.1/song.mp3");
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        IndicatorSeekBar seekBar = music.getView().findViewById(R.id.seek_bar);
        // The bar's maximum equals the duration, so its progress counts milliseconds.
        assertEquals(200000, seekBar.getMax());
        assertEquals(3000, seekBar.getProgress(), 100);

        int width = seekBar.getWidth();
        // The finger goes down at a tenth of the width and moves to the middle without lifting. A
        // value above 50000 leaves room for padding at the bar's ends.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 10f, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width / 2f, 10, 0));
        int dragged = seekBar.getProgress();
        assertTrue(dragged > 50000);
        // While the finger stays down, two seconds of playback updates must not move the dragged
        // value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(dragged, seekBar.getProgress());

        DraggableTab tab = activity.findViewById(R.id.draggable_tab);
        // Switching to the phone tab replaces the music fragment, which has to drop its playback
        // callback.
        tab.findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playbackCallbacks().contains(music));
    }

    @Test
    public void playerDialogClosedWithBackLeavesThePlaybackController() {
        // The menu item opens the player dialog, which registers itself for playback. Closing it
        // with back must remove it again.
        shadowOf(activity).clickMenuItem(R.id.action_player);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(playbackCallbacks().contains(player));
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isShowing());
        assertFalse(playbackCallbacks().contains(player));
    }

    private List<?> playbackCallbacks() {
        return ReflectionHelpers.getField(service.getPlaybackController(), "playbackCallbacks");
    }

    @Test
    public void playWithoutHeadsetPlaysTipAndSendsNoPlay() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the test can count the players the play tap
        // creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the start-up intents
        }

        currentTab().getView().findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one player is created, playing the no-device tip, and no PLAY_MUSIC intent is
        // sent to the service.
        assertEquals(1, players.size());
        assertEquals(R.raw.tips_no_device, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Intent sent;
        while ((sent = shadowOf(app).getNextStartedService()) != null) {
            assertNotEquals("com.iflytek.cyber.iot.show.core.service.action.PLAY_MUSIC", sent.getAction());
        }
        assertFalse(activity.isFinishing());
    }

    private Fragment currentTab() {
        // Returns the fragment currently shown in the tab container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_fragment);
    }
}
