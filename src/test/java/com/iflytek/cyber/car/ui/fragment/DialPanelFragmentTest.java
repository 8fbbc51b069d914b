/*
 * Runs `MainActivity` under Robolectric with the needed permissions granted and a fake contacts
 * provider registered. `bindService` to `EngineService` is answered with a real instance's binder.
 * After opening the phone tab, the test shows that the dial panel refuses an empty number. Typed
 * digits bring up a suggested contact whose stored number contains spaces. Dialing starts an
 * `ACTION_CALL` intent and closes the panel, and the recent calls list then holds the new call
 * under the suggested name.
 */
package com.iflytek.cyber.car.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.entity.RecentCall;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.adapter.PhoneTabAdapter;
import com.iflytek.cyber.car.ui.view.DraggableTab;
import com.iflytek.cyber.headset.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DialPanelFragmentTest {

    /**
     * The system's address book, with one formatted number.
     */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns the same two rows for every query, whatever the selection, so any matching
            // against the typed number happens in the code under test. The test expects "138 0013
            // 8000" to match the typed "13800138000".
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{1, "张三", "138 0013 8000"});
            cursor.addRow(new Object[]{2, "李四", "010-6555 1234"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private MainActivity activity;
    private PhoneTabFragment phoneTab;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the activity's permission checks for Bluetooth, contacts and calls
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE);
        // Registering under `ContactsContract.AUTHORITY` sends contacts queries to the fake
        // provider above.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        EngineService service = Robolectric.buildService(EngineService.class).create().get();
        // Makes `bindService` to `EngineService` hand back this service's binder, so the activity
        // gets a working connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EngineService.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        // Runs posted main-thread work, such as the service connection callback, before the tab is
        // used.
        idle();
        DraggableTab tab = activity.findViewById(R.id.draggable_tab);
        // The tab view tagged 1 opens the phone tab.
        tab.findViewWithTag(1).performClick();
        idle();
        phoneTab = (PhoneTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_fragment);
    }

    @Test
    public void dialPanelSuggestsContactCallsAndRecords() throws Exception {
        RecyclerView recentCalls = phoneTab.getView().findViewById(R.id.recent_calls);
        PhoneTabAdapter adapter = (PhoneTabAdapter) recentCalls.getAdapter();
        assertTrue(adapter.getRecentCalls().isEmpty());

        phoneTab.getView().findViewById(R.id.dial).performClick();
        idle();
        // The dial button adds the panel as a child fragment tagged "dial_panel".
        DialPanelFragment panel = (DialPanelFragment) phoneTab.getChildFragmentManager().findFragmentByTag("dial_panel");
        View view = panel.getView();
        // An empty number is refused and the panel stays open.
        view.findViewWithTag("dial").performClick();
        idle();
        assertEquals("请输入有效的电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(panel.isAdded());

        // Each keypad key is tagged with its own digit.
        for (char c : "13800138000".toCharArray()) {
            view.findViewWithTag(String.valueOf(c)).performClick();
        }
        View suggested = view.findViewById(R.id.suggested_contact);
        // The suggestion is ready once the view gets a tag. The loop sleeps and runs the main
        // looper until then, so work finishing on another thread can post its result, and it fails
        // after 10 seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (suggested.getTag() == null) {
            if (System.currentTimeMillis() > deadline) {
                fail("no contact suggested");
            }
            Thread.sleep(20);
            idle();
        }
        assertEquals("张三", ((TextView) view.findViewById(R.id.suggested_contact_name)).getText().toString());
        assertEquals("13800138000", ((TextView) view.findViewById(R.id.suggested_contact_phone)).getText().toString());

        view.findViewWithTag("dial").performClick();
        idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
        // A successful dial removes the panel; the empty-number attempt earlier left it in place.
        assertFalse(panel.isAdded());

        // The list reloads when the panel closes, with the call under the suggested name.
        List<RecentCall> calls = adapter.getRecentCalls();
        assertEquals(1, calls.size());
        assertEquals("张三", calls.get(0).name);
        assertEquals("13800138000", calls.get(0).phone);
    }

    /**
     * Runs every task queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
