/*
 * Exercises `MusicSearchActivity` against the mock server. Each test queues replies or sets a
 * dispatcher, builds the activity, calls `open()` to store the device id and find the list, then
 * calls `type()` to start a search. The tests cover the query parameters of the search request,
 * loading the next page on scroll, asking again for a page whose reply was cut off, the toast for
 * an empty result, and playing a tapped result. That last test also checks that the keyword is
 * kept as a history label, which can refill the search box or be cleared.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.iflytek.cyber.car.LocalServer;
import com.iflytek.cyber.car.database.SearchSongHelper;
import com.iflytek.cyber.headset.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static com.iflytek.cyber.car.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicSearchActivityTest {

    @Rule
    public final LocalServer local = new LocalServer();
    private MusicSearchActivity activity;
    private RecyclerView list;

    /**
     * Builds a result page with ids s{from} onward. Every name ends in " (Live)" and every song
     * has the singers 甲 and 乙, which the row shows as "甲/乙". `total` is fixed at 99, so the list
     * never treats a page as the last one because of the total.
     */
    static String results(int from, int count) {
        StringBuilder sb = new StringBuilder("{\"total\":99,\"results\":[");
        for (int i = from; i < from + count; i++) {
            sb.append(i > from ? "," : "").append("{\"id\":\"s").append(i).append("\",\"name\":\"歌").append(i)
                    .append(" (Live)\",\"singers\":[\"甲\",\"乙\"],\"source\":\"qq\"}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Sets the text, then moves the main looper clock ahead 450 ms so that work posted with a
     * delay after the text change gets to run.
     */
    private void type(String text) {
        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    /**
     * Must run before `type()`, because the search sent after typing carries a `client_id` built
     * from this preference. "ab_12-cd" comes back as "YOUR_PRODUCT_ID.ab12cd", so the underscore
     * and hyphen are dropped.
     */
    private void open() {
        activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putString("PRODUCT_DSN", "ab_12-cd").commit();
        list = activity.findViewById(R.id.search_list);
    }

    @Test
    public void searchShowsResultsAndNextPageOnScroll() throws Exception {
        local.server.enqueue(new MockResponse().setBody(results(0, 20)));
        local.server.enqueue(new MockResponse().setBody(results(20, 3)));
        activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().visible().get();
        open();
        type("周杰伦");
        // 22 rows means one header, 20 results and the footer. After the second page of 3 the
        // count is 25.
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
        RecordedRequest first = local.server.takeRequest();
        assertEquals("周杰伦", first.getRequestUrl().queryParameter("keyword"));
        assertEquals("YOUR_PRODUCT_ID.ab12cd", first.getRequestUrl().queryParameter("client_id"));
        assertEquals("1", first.getRequestUrl().queryParameter("page"));
        assertEquals("20", first.getRequestUrl().queryParameter("limit"));
        // Runs pending layout work so that the view holder at position 1 is bound.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 holds the first result, s0, because the header takes position 0.
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.music_name);
        TextView artist = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.artist);
        assertEquals("歌0 (Live)", name.getText().toString());
        assertEquals("甲/乙", artist.getText().toString());

        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("2", local.server.takeRequest().getRequestUrl().queryParameter("page"));
    }

    @Test
    public void pageLostOnTheWayIsAskedForAgainOnTheNextScroll() throws Exception {
        // The flag is a one-element array so the anonymous dispatcher can read a value the test
        // changes later. While it is true, page 2 is cut off in the middle of its body. Any other
        // page gets the first 20 results.
        boolean[] down = {true};
        local.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("2".equals(request.getRequestUrl().queryParameter("page"))) {
                    MockResponse page2 = new MockResponse().setBody(results(20, 3));
                    return down[0] ? page2.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : page2;
                }
                return new MockResponse().setBody(results(0, 20));
            }
        });
        activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().visible().get();
        open();
        type("周杰伦");
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
        list.scrollBy(0, 100000);
        // The cut-off page ends in the `cannot_visit_server` toast, and the list keeps its 22
        // rows.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.cannot_visit_server), ShadowToast.getTextOfLatestToast());

        // After the flag is turned off, the list scrolls up a little and then down again to reach
        // the footer once more. That asks for page 2 again, and this time it arrives and brings
        // the count to 25.
        down[0] = false;
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void emptyPageToastsNoMoreResults() throws Exception {
        // With an empty result the list has only one row, the footer. The header is left out when
        // there are no songs, and a `no_more_result` toast is shown.
        local.server.enqueue(new MockResponse().setBody("{\"total\":0,\"results\":[]}"));
        activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().visible().get();
        open();
        type("没有这首歌");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.no_more_result), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingResultPlaysAndStoresHistoryLabel() throws Exception {
        // One result plus an empty reply for the play request; the list then has 3 rows, that is
        // header, s7 and footer.
        local.server.enqueue(new MockResponse().setBody(results(7, 1)));
        local.server.enqueue(new MockResponse().setBody("{}"));
        activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().visible().get();
        open();
        type("歌7");
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Takes the search request off the queue so that the next recorded request is the play
        // request.
        local.server.takeRequest();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        RecordedRequest play = local.server.takeRequest();
        assertEquals("/music/play", play.getPath());
        // The play request is a form body with the fields `client_id`, `id` and `source`, in that
        // order.
        assertEquals("client_id=YOUR_PRODUCT_ID.ab12cd&id=s7&source=qq", play.getBody().readUtf8());
        assertEquals("正在播放：歌7 (Live)", ShadowToast.getTextOfLatestToast());
        // History stores the typed keyword "歌7", not the song name that was played.
        assertEquals(Collections.singletonList("歌7"), new SearchSongHelper(activity).query());

        // Clearing the search box brings up the history labels. Tapping a label puts its text back
        // in the box.
        type("");
        LabelsView labels = activity.findViewById(R.id.labels);
        assertEquals("歌7", ((TextView) labels.getChildAt(0)).getText().toString());
        labels.getChildAt(0).performClick();
        assertEquals("歌7", ((EditText) activity.findViewById(R.id.search_edit)).getText().toString());

        activity.findViewById(R.id.image_clear_history).performClick();
        assertTrue(new SearchSongHelper(activity).query().isEmpty());
    }
}
