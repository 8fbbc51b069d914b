/*
 * Robolectric tests that drive the custom navigation cards from end to end. Each test feeds a JSON
 * card into the logger of a real EngineService, lets the main looper run, and then checks what the
 * main and navigation screens did, which service intents were sent and which preferences were
 * written. setUp binds the service, seeds a known location and opens MainActivity, and post relies
 * on all three being in place. tearDown stops guidance on the RealNaviController singleton, so
 * navigation started in one test does not carry into the next. Spoken answers are read back from
 * the NAVI_TTS service intents.
 */
package com.iflytek.cyber.car.observer.custom.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.activity.RealNavigationActivity;
import com.iflytek.cyber.headset.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationObserverTest {
    private Application app;
    /**
     * The EngineService's own LoggerHandler. Cards posted through it take the same path as cards
     * the engine itself handles.
     */
    private LoggerHandler logger;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the service and the activity are built, so both
        // start with them already in place.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        EngineService service = Robolectric.buildService(EngineService.class).create().get();
        // Once this binder is registered, any bind to EngineService returns this service's binder,
        // so the activity and the test share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class),
                service.onBind(null));
        // mLogger is private, so reflection reads it from the built service instead of
        // constructing a separate handler.
        Field field = EngineService.class.getDeclaredField("mLogger");
        field.setAccessible(true);
        logger = (LoggerHandler) field.get(service);

        // The seeded location lies at 31.8, 117.2. The destinations below are placed 0.1° of
        // latitude from it, and the test with the system location uses a different point so a
        // replacement can be seen.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(31.8);
        location.setLongitude(117.2);
        CarApp.from(app).setLocation(location);

        // The main screen has to exist before any card is posted, because StartNavigation is
        // answered by starting an activity from it.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("already_init", false)).setup().get();
        idle();
        // Intents started during startup are dropped, so later reads of started services see only
        // what the posted cards cause.
        drainServices();
    }

    @After
    public void tearDown() {
        // RealNaviController.get() is shared across tests, and stopping it here lets each test
        // begin with isNavigating false.
        RealNaviController.get().stopNavi();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The card name goes into a nested "type" object beside the given fields. For example,
     * post("QueryDistance", "{}") sends {"type":{"name":"QueryDistance"}}. fields must be the text
     * of a JSON object, or the JSONObject constructor throws. The looper is idled so the card's
     * effects are visible when the method returns.
     */
    private void post(String name, String fields) throws Exception {
        JSONObject payload = new JSONObject(fields);
        payload.put("type", new JSONObject().put("name", name));
        logger.postDisplayCard(payload, LoggerHandler.CUSTOM_NAVIGATION);
        idle();
    }

    private void drainServices() {
        // The loop has an empty body because each getNextStartedService call removes one intent
        // from the shadow's queue, so looping until null empties the queue.
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    /** The text of the NAVI_TTS intent sent to EngineService. */
    private String spoken() {
        // Intents read before the first NAVI_TTS intent are consumed and lost. A null result means
        // no speech was requested.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getAction().endsWith(".NAVI_TTS")) {
                assertEquals(EngineService.class.getName(), intent.getComponent().getClassName());
                return intent.getStringExtra("content");
            }
        }
        return null;
    }

    /** StartNavigation from the main screen, then the navigation screen as it opens. */
    private ActivityController<RealNavigationActivity> startNavigation() throws Exception {
        // The card carries token t1, which the stop test later matches. Its destination is 0.1°
        // north of the seeded location.
        post("StartNavigation", "{\"token\":\"t1\",\"positions\":[{\"name\":\"起点\",\"latitude\":0,\"longitude\":0},"
                + "{\"name\":\"火车站\",\"address\":\"站前路\",\"latitude\":31.9,\"longitude\":117.2}]}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(RealNavigationActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities instead of launching them, so the navigation
        // screen is built from the intent the main screen started.
        ActivityController<RealNavigationActivity> controller = Robolectric.buildActivity(RealNavigationActivity.class, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void mainScreenFeedsLocationFromSystemWhileMapLocationGivesNone() {
        // This point differs from the seeded one, so the assertions show that the system location
        // replaced it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager delivers this location to whatever listeners the main screen
        // registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals(30.5, CarApp.from(app).getLocation().getLatitude(), 1e-6);
        assertEquals(114.3, CarApp.from(app).getLocation().getLongitude(), 1e-6);
    }

    @Test
    public void startNavigationOpensScreenWithRoutesAndDropsRepeatWithin5s() throws Exception {
        post("StartNavigation", "{\"token\":\"t1\",\"positions\":[{\"name\":\"火车站\",\"latitude\":31.9,\"longitude\":117.2}]}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RealNavigationActivity.class.getName(), intent.getComponent().getClassName());
        // The position of the CANCEL_EXTRA_QUESTION intent among the queued service intents is not
        // fixed, so every queued intent is scanned for it.
        boolean sessionEnded = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            sessionEnded |= service.getAction().endsWith(".CANCEL_EXTRA_QUESTION");
        }
        assertTrue(sessionEnded);

        // A second StartNavigation with a new token, sent at once on an unadvanced clock, must not
        // open another screen.
        post("StartNavigation", "{\"token\":\"t2\",\"positions\":[{\"name\":\"机场\",\"latitude\":31.7,\"longitude\":117.2}]}");
        assertNull(shadowOf(main).getNextStartedActivity());

        RealNavigationActivity navi = Robolectric.buildActivity(RealNavigationActivity.class, intent).setup().get();
        idle();
        RecyclerView routes = navi.findViewById(R.id.route_list);
        // The one position in the card gives one route card in the list.
        assertEquals(1, routes.getAdapter().getItemCount());
        View card = routes.getChildAt(0);
        // 0.1° of latitude is 11.1 km, at the stand-in's 40 km/h about 16 minutes
        assertEquals("11.1 公里", ((TextView) card.findViewById(R.id.all_length)).getText().toString());
        assertEquals("16 分钟", ((TextView) card.findViewById(R.id.all_time)).getText().toString());
    }

    @Test
    public void queriesAnswerFromRouteOnlyOnNavigationScreen() throws Exception {
        // Before any navigation screen exists, both queries give the same not-navigating answer.
        post("QueryTimeLeft", "{}");
        assertEquals("当前不在导航状态中", spoken());
        post("QueryDistance", "{}");
        assertEquals("当前不在导航状态中", spoken());

        RealNavigationActivity navi = startNavigation().get();
        // Intents sent while the screen opened are dropped, so spoken returns the query's answer.
        drainServices();
        post("QueryTimeLeft", "{}");
        // Time left is answered from the planned route before the start button is tapped. Distance
        // is checked after guidance starts, so both states of the screen answer.
        assertEquals("还有16分钟到达目的地", spoken());

        navi.findViewById(R.id.start_navi).performClick();
        idle();
        assertTrue(RealNaviController.get().isNavigating());
        drainServices();
        post("QueryDistance", "{}");
        assertEquals("还有11.1公里到达目的地", spoken());
    }

    @Test
    public void stopNavigationWithItsTokenFinishesScreen() throws Exception {
        RealNavigationActivity navi = startNavigation().get();
        navi.findViewById(R.id.start_navi).performClick();
        idle();

        // A StopNavigation whose token differs from t1 leaves the screen open. The matching token
        // finishes the screen and ends guidance.
        post("StopNavigation", "{\"token\":\"other\"}");
        assertFalse(navi.isFinishing());
        post("StopNavigation", "{\"token\":\"t1\"}");
        assertTrue(navi.isFinishing());
        assertFalse(RealNaviController.get().isNavigating());
    }

    @Test
    public void preferenceTilesExcludeEachOtherAndBroadcast() throws Exception {
        RealNavigationActivity navi = startNavigation().get();
        // This is a one-element array so the anonymous receiver can change the count.
        int[] broadcasts = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("ACTION_UPDATE_PREFERENCE"));

        View highSpeed = navi.findViewById(R.id.high_speed);
        View avoidSpeed = navi.findViewById(R.id.avoid_speed);
        View avoidCost = navi.findViewById(R.id.avoid_cost);
        // Selecting an avoid tile clears high speed, while the two avoid tiles can stay on
        // together. Selecting high speed again clears both avoid tiles.
        click(highSpeed);
        assertTrue(PreferenceManager.getBoolean(app, "route_preference_hight_speed"));
        click(avoidSpeed);
        click(avoidCost);
        assertFalse(highSpeed.isSelected());
        assertFalse(PreferenceManager.getBoolean(app, "route_preference_hight_speed"));
        assertTrue(PreferenceManager.getBoolean(app, "route_preference_avoid_speed"));
        assertTrue(PreferenceManager.getBoolean(app, "route_preference_cost"));

        click(highSpeed);
        assertTrue(highSpeed.isSelected());
        assertFalse(avoidSpeed.isSelected());
        assertFalse(avoidCost.isSelected());
        assertFalse(PreferenceManager.getBoolean(app, "route_preference_avoid_speed"));
        assertFalse(PreferenceManager.getBoolean(app, "route_preference_cost"));
        // one per tile written: 3 + 2 + 2 + 3
        assertEquals(10, broadcasts[0]);
    }

    /** A tap, then the reveal animation runs out so the tiles take clicks again. */
    private static void click(View tile) {
        tile.performClick();
        // 300 ms of clock is taken as long enough for the reveal animation to end. A shorter wait
        // would leave the next tap arriving while the tiles still refuse clicks.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }
}
