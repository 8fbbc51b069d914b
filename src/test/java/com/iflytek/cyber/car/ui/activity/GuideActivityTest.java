/*
 * Robolectric tests for the first-run guide. They cover the launcher entry, the permission step
 * with its hint dialog, runtime requests for location and microphone, the route to app settings
 * after a denial, and the back key. answer plays the system's part: it takes the request intent
 * the activity started and feeds back a result for exactly one permission. Which step is showing
 * is read from the fragment currently in the container.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.ui.fragment.GuideIntroFragment;
import com.iflytek.cyber.car.ui.fragment.GuidePermissionFragment;
import com.iflytek.cyber.headset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import moe.shizuku.preference.PreferenceManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * These are the extra keys of the platform's permission request intent and its result. They
     * are read and written directly because the test answers in place of the system screen.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private GuideActivity start() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Idling lets posted work run, such as showing the hint dialog, before the test looks at
        // the screen.
        ShadowLooper.idleMainLooper();
        return guide;
    }

    /**
     * Returns the fragment currently in the container, or null if there is none.
     */
    private static Fragment step(GuideActivity guide) {
        return guide.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Answers the permission request the way the system does: the result of the request screen.
     */
    private static void answer(GuideActivity guide, String permission, boolean grant) {
        Intent request = shadowOf(guide).getNextStartedActivity();
        // Each request must ask for exactly the one permission the test expects, in that order.
        assertArrayEquals(new String[]{permission}, request.getStringArrayExtra(NAMES));
        if (grant) {
            // The grant is recorded before the result is delivered, so any later permission check
            // agrees with the reported result.
            shadowOf(guide.getApplication()).grantPermissions(permission);
        }
        shadowOf(guide).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, new String[]{permission})
                .putExtra(RESULTS, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launcherStartsOnPermissionStepWithHint() {
        Application app = RuntimeEnvironment.getApplication();
        // The test environment must run with CarApp as the application class.
        assertTrue(app instanceof CarApp);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first launcher activity resolved for this package must be the guide.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(GuideActivity.class.getName(), launcher.activityInfo.name);

        GuideActivity guide = start();
        assertTrue(step(guide) instanceof GuidePermissionFragment);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        assertEquals(app.getString(R.string.guide_hint_content),
                ((TextView) hint.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void grantingBothPermissionsLeadsThroughIntroToLogin() {
        GuideActivity guide = start();
        View location = guide.findViewById(R.id.layout_location);
        View micro = guide.findViewById(R.id.layout_micro);
        View next = guide.findViewById(R.id.btn_continue);
        // Continue stays unclickable until both permissions are granted.
        assertFalse(next.isClickable());

        location.performClick();
        answer(guide, Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_location_selected).getVisibility());
        // A granted row stops taking clicks, and continue still waits for the microphone.
        assertFalse(location.isClickable());
        assertFalse(next.isClickable());
        // the microphone is asked for next without a tap
        answer(guide, Manifest.permission.RECORD_AUDIO, true);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_micro_selected).getVisibility());
        assertFalse(micro.isClickable());
        assertTrue(next.isClickable());

        next.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(step(guide) instanceof GuideIntroFragment);
        guide.findViewById(R.id.btn_start_guide).performClick();
        // Tapping start records NORMAL_EXIT as "normal" in the default shared preferences, then
        // opens login and finishes the guide.
        assertEquals("normal", PreferenceManager.getDefaultSharedPreferences(guide).getString("NORMAL_EXIT", null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void denialOffersAppSettingsAndContinueOnceGrantedThere() {
        // The controller is kept so the lifecycle can be walked after the visit to settings.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.layout_micro).performClick();
        answer(guide, Manifest.permission.RECORD_AUDIO, false);
        assertEquals(View.GONE, guide.findViewById(R.id.iv_micro_selected).getVisibility());
        // The denial dialog is a support AlertDialog, so it is found through ShadowDialog instead
        // of ShadowAlertDialog.
        android.support.v7.app.AlertDialog denied = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's details page through a package: URI.
        assertEquals("package:" + guide.getPackageName(), settings.getData().toString());

        // both granted in the settings screen, then back to the app
        shadowOf(guide.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        // This lifecycle walk stands for returning from settings. The checks below show the screen
        // picks up both grants without asking again.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_micro_selected).getVisibility());
        assertTrue(guide.findViewById(R.id.btn_continue).isClickable());
    }

    @Test
    public void backGoesFromPermissionToIntroThenFinishes() {
        GuideActivity guide = start();
        // The first back leaves the permission step for the intro. Only the second back finishes
        // the activity.
        guide.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(step(guide) instanceof GuideIntroFragment);
        assertFalse(guide.isFinishing());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }
}
