/*
 * Drives the music group screen and the player screen under Robolectric, with every HTTP call
 * answered by the mock server of the `LocalServer` rule. The groups reply is queued first, then
 * `MusicGroupActivity` is started. The test checks the banner and category rows, and checks that
 * the search box and a playlist tile start the right activities. The `PlayerActivity` is then
 * built from the captured intent, and it pages through songs, marks the playing one and plays a
 * tapped one. The mock server answers in the order replies were queued, so each `enqueue` must
 * come before the step that sends its request. `MusicStorage` is a singleton shared across tests,
 * and `tearDown` clears it.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cyber.car.LocalServer;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.ui.fragment.PlayerInfoFragment;
import com.iflytek.cyber.headset.R;
import com.iflytek.cyber.iot.show.core.model.PlayerViewContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.iflytek.cyber.car.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicGroupActivityTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @After
    public void tearDown() throws Exception {
        // Clears the singleton's current content so a playing mark set by this test cannot show up
        // in a later test.
        MusicStorage.get().setCurrentContent(null);
    }

    /**
     * Returns the row's view only when that position is laid out; otherwise
     * `findViewHolderForAdapterPosition` gives null and this throws. Callers wait or scroll first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds one page of songs for playlist g2 with ids s{from} up to s{from+count-1}. For
     * example, `songs(20, 1)` yields the single song s20 named 歌20. `total` is fixed at 21, so
     * pages of 20 and 1 complete the list. Only the song with index 2 is marked unavailable, which
     * later gives row 2 its grey title.
     */
    private static String songs(int from, int count) {
        StringBuilder sb = new StringBuilder("{\"id\":\"g2\",\"total\":21,\"items\":[");
        for (int i = from; i < from + count; i++) {
            sb.append(i > from ? "," : "").append("{\"id\":\"s").append(i).append("\",\"name\":\"歌").append(i)
                    .append("\",\"artist\":\"甲\",\"source\":\"qq\",\"available\":").append(i != 2).append("}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Sets the playing item to one carrying only `audioItemId`, which is enough for the song list
     * to mark the row with that id.
     */
    private static void playing(String id) {
        MusicStorage.get().setCurrentContent(
                new Gson().fromJson("{\"audioItemId\":\"" + id + "\"}", PlayerViewContent.class));
    }

    @Test
    public void groupsListedAndItemOpensItsSongList() throws Exception {
        // One banner and two groups give three rows: row 0 holds the banner list and the search
        // box, and each group gets its own row after it.
        local.server.enqueue(new MockResponse().setBody("{\"banners\":[{\"id\":\"b1\",\"name\":\"推荐一\"}],"
                + "\"groups\":[{\"name\":\"热门歌单\",\"type\":\"playlist\",\"items\":[{\"id\":\"g1\",\"name\":\"歌单一\"},"
                + "{\"id\":\"g2\",\"name\":\"歌单二\"}]},{\"name\":\"排行榜\",\"type\":\"rank\",\"items\":"
                + "[{\"id\":\"r1\",\"name\":\"新歌榜\"}]}]}"));
        MusicGroupActivity groups = Robolectric.buildActivity(MusicGroupActivity.class).setup().visible().get();
        RecyclerView list = groups.findViewById(R.id.group_list);
        // Waits for the laid-out children as well as the adapter count, so `row()` finds bound
        // view holders.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("/music/groups", local.server.takeRequest().getRequestUrl().encodedPath());

        RecyclerView banners = row(list, 0).findViewById(R.id.banner_list);
        assertEquals("推荐一", text(banners.getChildAt(0), R.id.album_title));
        assertEquals("热门歌单", text(row(list, 1), R.id.category_title));
        assertEquals("排行榜", text(row(list, 2), R.id.category_title));

        row(list, 0).findViewById(R.id.search_container).performClick();
        assertEquals(MusicSearchActivity.class.getName(),
                shadowOf(groups).getNextStartedActivity().getComponent().getClassName());

        RecyclerView items = row(list, 1).findViewById(R.id.album_list);
        assertEquals("歌单二", text(items.getChildAt(1), R.id.album_title));
        items.getChildAt(1).performClick();
        Intent started = shadowOf(groups).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());

        // Three replies are queued before the player starts: page 1 with 20 songs, page 2 with 1
        // song, and an empty object for the later play request. Song s1 is set as playing before
        // the list binds.
        playing("s1");
        local.server.enqueue(new MockResponse().setBody(songs(0, 20)));
        local.server.enqueue(new MockResponse().setBody(songs(20, 1)));
        local.server.enqueue(new MockResponse().setBody("{}"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().visible().get();
        RecyclerView songList = player.findViewById(R.id.song_list);
        // 21 rows means the 20 songs of page 1 plus the footer row, matching the
        // `SongSearchAdapter` counts checked in `MusicListAdaptersTest`.
        waitUntil(() -> songList.getAdapter().getItemCount() == 21 && songList.getChildCount() > 3);
        RecordedRequest first = local.server.takeRequest();
        assertEquals("/music/groups/g2/songs", first.getRequestUrl().encodedPath());
        // Pages are numbered from 1.
        assertEquals("1", first.getRequestUrl().queryParameter("page"));
        assertEquals("歌单二", ((Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString());

        // Row 0 shows rank "1", so ranks start at 1. Row 1 is s1, the playing song, so its icon
        // replaces the rank. Row 2 is s2, the unavailable song.
        assertEquals("1", text(row(songList, 0), R.id.song_rank));
        assertEquals(View.VISIBLE, row(songList, 1).findViewById(R.id.iv_icon_playing).getVisibility());
        assertEquals(View.GONE, row(songList, 1).findViewById(R.id.song_rank).getVisibility());
        assertEquals(View.GONE, row(songList, 0).findViewById(R.id.iv_icon_playing).getVisibility());
        int grey = player.getResources().getColor(R.color.gray_400);
        assertEquals(grey, ((TextView) row(songList, 2).findViewById(R.id.song_title)).getCurrentTextColor());

        // Scrolling far past the end brings the footer into view, which makes the list ask for
        // page 2. The new count is 22, that is 21 songs plus the footer.
        songList.scrollBy(0, 100000);
        waitUntil(() -> songList.getAdapter().getItemCount() == 22);
        assertEquals("2", local.server.takeRequest().getRequestUrl().queryParameter("page"));

        // The playing mark follows the engine's player info entries.
        playing("s0");
        // The playing id is now s0, and the fragment is told about it through `update` with a
        // `RENDER_PLAYER_INFO` entry.
        Fragment fragment = player.getSupportFragmentManager().findFragmentById(R.id.protocol_container);
        ((PlayerInfoFragment) fragment).update(null, new LogEntry(LoggerHandler.RENDER_PLAYER_INFO, new JSONObject()));
        // Scrolling back binds row 0 again so its playing icon can be checked.
        songList.scrollToPosition(0);
        waitUntil(() -> songList.findViewHolderForAdapterPosition(0) != null
                && row(songList, 0).findViewById(R.id.iv_icon_playing).getVisibility() == View.VISIBLE);

        // An unavailable song ignores the tap; an available one is played.
        row(songList, 2).findViewById(R.id.song_content).performClick();
        // Tapping row 2 sent nothing, so the next recorded request is the play request for s0. Its
        // form body has `id` as the second field, after `client_id`.
        row(songList, 0).findViewById(R.id.song_content).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("id=s0", local.server.takeRequest().getBody().readUtf8().split("&")[1]);
        assertEquals("正在播放：歌0", ShadowToast.getTextOfLatestToast());
    }
}
