/*
 * Checks that showError toasts the "message" field of a JSON error body when there is one.
 * Otherwise it toasts the app's request_failed text.
 */
package com.iflytek.cyber.car.net;

import android.content.Context;

import com.iflytek.cyber.headset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    @Test
    public void showsServerMessageOrPlainFailureText() {
        Context context = RuntimeEnvironment.getApplication();
        String failed = context.getString(R.string.request_failed);

        MessageHandler.showError(context, "{\"message\":\"没有找到这首歌\"}");
        assertEquals("没有找到这首歌", ShadowToast.getTextOfLatestToast());

        // Valid JSON without a "message" field falls back to the failure text.
        MessageHandler.showError(context, "{\"error\":\"not_found\"}");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // A body that isn't JSON also falls back without throwing.
        MessageHandler.showError(context, "<html>502</html>");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }
}
