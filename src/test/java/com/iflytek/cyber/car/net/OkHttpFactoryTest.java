/*
 * Exercises the HTTP client against the mock web server of the LocalServer rule. The "server.url"
 * system property redirects requests to that server, and the stored access_token is sent as a
 * Bearer header. On a 401 a single refresh call is made; its tokens are stored and the request is
 * repeated. A failed refresh clears the tokens, shows a toast and sends an open screen to the
 * login page.
 */
package com.iflytek.cyber.car.net;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.LocalServer;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.model.version.Help;
import com.iflytek.cyber.car.ui.activity.HelpActivity;
import com.iflytek.cyber.car.ui.activity.LoginActivity;
import com.iflytek.cyber.headset.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkHttpFactoryTest {
    /**
     * A one-entry help list in the JSON shape the version API parses; "type_name" is read back
     * through getTypeName.
     */
    private static final String HELP_LIST = "[{\"id\":3,\"type_name\":\"电话\",\"example\":\"打电话给妈妈\","
            + "\"image_url\":\"\",\"items\":[{\"item\":\"接听电话\"}]}]";

    /**
     * Responses queued on its server are handed out one per request, in the order they were
     * queued.
     */
    @Rule
    public final LocalServer local = new LocalServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingRedirectsServiceAndSendsToken() throws Exception {
        // Unset, the code's hosts stay.
        System.clearProperty("server.url");
        HttpUrl url = HttpUrl.get("https://updates.example/readme/getlist");
        // With the property cleared, redirect returns the URL it was given.
        assertEquals(url, OkHttpFactory.redirect(url));

        // Only the host is swapped: the request reaches the mock server with its path
        // /readme/getlist intact.
        System.setProperty("server.url", local.server.url("/").toString());
        local.server.enqueue(new MockResponse().setBody(HELP_LIST));
        // The value under "access_token" becomes the header "Bearer token-1".
        PreferenceManager.putString(context, "access_token", "token-1");

        Response<List<Help>> response = CarApp.from(context).createVersionApi().getHelp().execute();

        assertEquals("电话", response.body().get(0).getTypeName());
        RecordedRequest request = local.server.takeRequest();
        assertEquals("/readme/getlist", request.getPath());
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
    }

    @Test
    public void unauthorizedRefreshesOnceStoresTokensAndRepeats() throws Exception {
        PreferenceManager.putString(context, "access_token", "old");
        PreferenceManager.putString(context, "refresh_token", "r-old");
        // Three responses, used in order: a 401 for the first try, the refresh reply, then the
        // list for the repeated request.
        local.server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"message\":\"expired\"}"));
        local.server.enqueue(new MockResponse().setBody("{\"access_token\":\"new\",\"refresh_token\":\"r-new\","
                + "\"expires_in\":7200,\"created_at\":1700000000}"));
        local.server.enqueue(new MockResponse().setBody(HELP_LIST));

        Response<List<Help>> response = CarApp.from(context).createVersionApi().getHelp().execute();

        assertTrue(response.isSuccessful());
        // takeRequest returns requests in arrival order: the first try with the old token, the
        // refresh, then the repeat.
        assertEquals("Bearer old", local.server.takeRequest().getHeader("Authorization"));
        RecordedRequest refresh = local.server.takeRequest();
        assertEquals("/user/refresh_token", refresh.getPath());
        // The refresh call posts the old refresh token as a form body.
        assertEquals("refresh_token=r-old", refresh.getBody().readUtf8());
        RecordedRequest repeated = local.server.takeRequest();
        assertEquals("/readme/getlist", repeated.getPath());
        assertEquals("Bearer new", repeated.getHeader("Authorization"));
        assertEquals("new", PreferenceManager.getString(context, "access_token"));
        assertEquals("r-new", PreferenceManager.getString(context, "refresh_token"));
        // The numeric fields of the refresh reply are stored as longs.
        assertEquals(7200, PreferenceManager.getLong(context, "expires_in"));
        assertEquals(1700000000, PreferenceManager.getLong(context, "created_at"));
        // The new refresh token is also written to the preferences file named by
        // preference_file_key, under the preference_refresh_token key.
        assertEquals("r-new", context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getString(context.getString(R.string.preference_refresh_token), null));
    }

    @Test
    public void failedRefreshLogsOut() throws Exception {
        PreferenceManager.putString(context, "access_token", "old");
        PreferenceManager.putString(context, "refresh_token", "r-old");
        local.server.enqueue(new MockResponse().setResponseCode(401));
        // The refresh endpoint also answers 401, so the refresh fails.
        local.server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"message\":\"登录已过期\"}"));

        // The help screen's own request meets the 401.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] started = new Intent[1];
        // The screen's request runs in the background, so the test polls until a started activity
        // shows up; each poll uses up one queued intent.
        LocalServer.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertNotNull(started[0]);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast(context.getString(R.string.refresh_token_failed)));
        assertNull(PreferenceManager.getString(context, "access_token"));
        // The refresh token is removed, not just set to an empty value.
        assertFalse(PreferenceManager.from(context).contains("refresh_token"));
        // Exactly two requests: after the failed refresh, the original call is not repeated.
        assertEquals(2, local.server.getRequestCount());
        local.server.takeRequest();
        assertEquals("/user/refresh_token", local.server.takeRequest().getPath());
    }

    @Test
    public void failedRefreshWithNoScreenOpenClearsTheTokens() throws Exception {
        PreferenceManager.putString(context, "access_token", "old");
        PreferenceManager.putString(context, "refresh_token", "r-old");
        local.server.enqueue(new MockResponse().setResponseCode(401));
        local.server.enqueue(new MockResponse().setResponseCode(401));

        // With no screen to send to login, the caller gets the original 401.
        assertEquals(401, CarApp.from(context).createVersionApi().getHelp().execute().code());
        // Lets work posted to the main thread, such as the toast, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast(context.getString(R.string.refresh_token_failed)));
        assertNull(PreferenceManager.getString(context, "access_token"));
    }
}
