/*
 * Robolectric tests for the phone-and-code login screen, run against a mock HTTP server from the
 * LocalServer rule. They cover input checks before any request, the send-code countdown, when the
 * login button is enabled, storing tokens and opening the main screen, failure handling, double
 * back to exit, and the protocol link. Server responses arrive asynchronously, so tests wait with
 * waitUntil until the screen shows the outcome and then read the recorded requests. start must run
 * first in each test, because it opens the activity and looks up the four views the tests use.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.cyber.car.LocalServer;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.headset.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.iflytek.cyber.car.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * An eleven-digit number that passes the screen's phone check, unlike 12345678901 below, which
     * is rejected.
     */
    private static final String PHONE = "13800138000";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * As a JUnit rule it wraps every test. Its server is where responses are queued and requests
     * are read back.
     */
    @Rule
    public final LocalServer local = new LocalServer();
    private LoginActivity login;
    private EditText phone;
    private EditText code;
    private Button send;
    private Button submit;

    private void start() {
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("already_init", true)).setup().get();
        phone = login.findViewById(R.id.edit_name);
        code = login.findViewById(R.id.edit_password);
        send = login.findViewById(R.id.btn_send_code);
        submit = login.findViewById(R.id.btn_login);
    }

    @Test
    public void sendCodeChecksPhoneThenCountsDown() throws Exception {
        start();
        send.performClick();
        // An empty phone and a wrongly formed number each set a field error, and neither reaches
        // the server.
        assertEquals(app.getString(R.string.phone_cannot_be_empty), phone.getError().toString());
        phone.setText("12345678901");
        send.performClick();
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        assertEquals(0, local.server.getRequestCount());

        // On a 429 response, the body's message is toasted and the button stays enabled so the
        // user can retry.
        local.server.enqueue(new MockResponse().setResponseCode(429).setBody("{\"message\":\"请稍后再试\"}"));
        phone.setText(PHONE);
        send.performClick();
        waitUntil(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        // Taking the failed request off the queue makes the next takeRequest return the successful
        // one.
        local.server.takeRequest();

        local.server.enqueue(new MockResponse().setBody("{\"message\":\"ok\"}"));
        send.performClick();
        // The button is disabled at the tap, before any response arrives.
        assertFalse(send.isEnabled());
        assertNotNull(((ImageView) login.findViewById(R.id.send_code_image)).getDrawable());
        waitUntil(() -> send.getText().length() > 0);
        RecordedRequest request = local.server.takeRequest();
        assertEquals("/user/verify_code", request.getPath());
        assertEquals("phone=" + PHONE, request.getBody().readUtf8());
        String format = app.getString(R.string.verify_code_time_count);
        // Stripping non-digits from the label gives the seconds left. For example, a label showing
        // 58 gives 58. Some time passes during the request, so the value must fall between 51 and
        // 59.
        int left = Integer.parseInt(send.getText().toString().replaceAll("\\D", ""));
        assertTrue(left > 50 && left < 60);
        assertEquals(String.format(format, left), send.getText().toString());

        // Advancing by exactly the seconds shown brings the label to 0 with the button still
        // disabled. One more second restores the label and enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left));
        assertEquals(String.format(format, 0), send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(send.isEnabled());
        assertEquals(app.getString(R.string.send_verify_code), send.getText().toString());
    }

    @Test
    public void loginNeedsElevenCharPhoneAndSixCharCode() {
        start();
        // Submit is enabled only for an 11-character phone and a 6-character code. A 5- or
        // 7-character code, or a 10-character phone, keeps it disabled.
        assertFalse(submit.isEnabled());
        phone.setText(PHONE);
        assertFalse(submit.isEnabled());
        code.setText("12345");
        assertFalse(submit.isEnabled());
        code.setText("123456");
        assertTrue(submit.isEnabled());
        code.setText("1234567");
        assertFalse(submit.isEnabled());
        code.setText("123456");
        phone.setText("1380013800");
        assertFalse(submit.isEnabled());
        phone.setText(PHONE);
        assertTrue(submit.isEnabled());
    }

    @Test
    public void loginStoresTokensAndOpensMain() throws Exception {
        // A saved username is prefilled into the phone field when the screen opens.
        PreferenceManager.putString(app, "username", PHONE);
        File history = app.getDatabasePath("search_history.db");
        // An empty search history database is created so the test can show that login deletes it.
        app.openOrCreateDatabase("search_history.db", Context.MODE_PRIVATE, null).close();
        assertTrue(history.exists());
        start();
        assertEquals(PHONE, phone.getText().toString());
        submit.performClick();
        assertEquals(app.getString(R.string.verify_code_cannot_be_empty), code.getError().toString());

        local.server.enqueue(new MockResponse().setBody("{\"access_token\":\"a1\",\"refresh_token\":\"r1\","
                + "\"expires_in\":7200,\"created_at\":1600000000}"));
        code.setText("123456");
        submit.performClick();
        // The history file is deleted and the inputs are locked right after the tap, before the
        // response.
        assertFalse(history.exists());
        assertFalse(phone.isEnabled());
        assertFalse(submit.isEnabled());
        waitUntil(login::isFinishing);

        RecordedRequest request = local.server.takeRequest();
        assertEquals("/user/login", request.getPath());
        // startsWith is used because the body may carry further fields after the code.
        assertTrue(request.getBody().readUtf8().startsWith("phone=" + PHONE + "&code=123456"));
        assertEquals("a1", PreferenceManager.getString(app, "access_token"));
        assertEquals("r1", PreferenceManager.getString(app, "refresh_token"));
        assertEquals(7200, PreferenceManager.getLong(app, "expires_in"));
        assertEquals(PHONE, PreferenceManager.getString(app, "userInfo"));
        // The refresh token is also written to a second preferences file whose name comes from a
        // resource.
        assertEquals("r1", app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.preference_refresh_token), null));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("already_init", false));
        // The screen sets RESULT_LOGIN_SUCCESS for its caller as well as starting the main screen.
        assertEquals(LoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(login).getResultCode());
    }

    @Test
    public void failedLoginToastsAndUnlocks() throws Exception {
        start();
        // setResponseCode(400) gives the status line reason "Client Error", and that text is what
        // the toast shows.
        local.server.enqueue(new MockResponse().setResponseCode(400));
        phone.setText(PHONE);
        code.setText("123456");
        submit.performClick();
        waitUntil(() -> phone.isEnabled());
        assertEquals("Client Error", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        assertEquals(app.getString(R.string.sign_in_or_sign_up), submit.getText().toString());
        assertTrue(send.isEnabled());
        assertFalse(login.isFinishing());
        // A failed login stores no userInfo.
        assertFalse(PreferenceManager.from(app).contains("userInfo"));
    }

    @Test
    public void backTwiceExits() {
        start();
        login.onBackPressed();
        // The first back only shows the exit tip.
        assertEquals(app.getString(R.string.exit_app_tips), ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        // This SecurityManager allows every permission but turns System.exit into a
        // SecurityException carrying the status. The second back can then be observed without
        // ending the test JVM, and finally puts the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            login.onBackPressed();
            fail("second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void protocolLinkOpensAgreement() {
        start();
        TextView text = login.findViewById(R.id.text_protocol);
        // The protocol text must hold exactly one link, and its intent must resolve to
        // ProtocolActivity.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        Intent view = shadowOf(login).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(ProtocolActivity.class.getName(), target.activityInfo.name);

        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();
        TextView content = protocol.findViewById(R.id.text_protocol_content);
        assertEquals(app.getString(R.string.protocol_content), content.getText().toString());
        // The agreement text sits inside a ScrollView, so long content can scroll.
        assertTrue(content.getParent() instanceof ScrollView);
    }
}
