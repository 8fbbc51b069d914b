/*
 * Tests saving a long-pressed web image in IntroduceActivity under Robolectric, with the
 * LocalServer rule's mock web server as the image host. Each test queues one response, calls
 * confirmSaving to fake the long press and accept the dialog, then polls until a toast appears.
 * One test checks the saved PNG's path, size and colour; the other checks that a failed download
 * still toasts after the activity is destroyed.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.webkit.WebView;

import com.iflytek.cyber.car.LocalServer;
import com.iflytek.cyber.car.ui.activity.IntroduceActivity;
import com.iflytek.cyber.headset.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap compress and decode work on real pixels, which the size and colour
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroduceFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void longPressedImageIsSavedUnderItsName() throws Exception {
        Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Buffer png = new Buffer();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        // The server answers the activity's one request with these PNG bytes.
        local.server.enqueue(new MockResponse().setBody(png));
        String url = local.server.url("/img/2019/headset.png").toString();

        confirmSaving(Robolectric.buildActivity(IntroduceActivity.class).setup().get(), url);

        LocalServer.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Proves the download asked for exactly the long-pressed image's path.
        assertEquals("/img/2019/headset.png", local.server.takeRequest().getPath());
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/headset.png");
        byte[] bytes = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(6, decoded.getWidth());
        assertEquals(4, decoded.getHeight());
        int pixel = decoded.getPixel(2, 2);
        // Checks a middle pixel is still near pure red, allowing a small deviation rather than
        // demanding an exact match.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void downloadFailingAfterTheScreenIsClosedStillToasts() throws Exception {
        // The headers are held back a second so the 404 arrives after the screen is torn down
        // below.
        local.server.enqueue(new MockResponse().setResponseCode(404).setHeadersDelay(1, TimeUnit.SECONDS));
        ActivityController<IntroduceActivity> screen = Robolectric.buildActivity(IntroduceActivity.class).setup();
        confirmSaving(screen.get(), local.server.url("/img/gone.png").toString());
        screen.pause().stop().destroy();

        LocalServer.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    private static void confirmSaving(IntroduceActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        // Robolectric does no real hit testing, so the shadow is told the press landed on an image
        // at this URL.
        shadowOf(webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // The listener must consume the long press, and it is expected to have opened the dialog
        // fetched next.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button confirms the save.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
