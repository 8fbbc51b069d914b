package com.iflytek.cyber.car.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.ui.fragment.MusicTabFragment;
import com.iflytek.cyber.car.ui.fragment.PhoneTabFragment;
import com.iflytek.cyber.car.ui.view.DraggableTab;
import com.iflytek.cyber.headset.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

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
    }

    @Test
    public void startsBindsServiceAndSwitchesTabs() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EngineService.class.getName(), started.getComponent().getClassName());
        assertSame(service, activity.mEngineService);

        assertTrue(currentTab() instanceof MusicTabFragment);
        DraggableTab tab = activity.findViewById(R.id.draggable_tab);
        tab.findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentTab() instanceof PhoneTabFragment);
        tab.findViewWithTag(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentTab() instanceof MusicTabFragment);
    }

    @Test
    public void playWithoutHeadsetPlaysTipAndSendsNoPlay() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the start-up intents
        }

        currentTab().getView().findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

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
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_fragment);
    }
}
