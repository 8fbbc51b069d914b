/*
 * `HelpActivity` loads help types from "/readme/getlist" and lists them after a banner row.
 * Tapping a type starts `ExampleActivity` with the type id in the "itemId" extra. That screen
 * fetches "/readme/getitem/{id}" and shows the type name as its toolbar title with one row per
 * example. When the list request fails, a toast is shown and the list gets no adapter.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.iflytek.cyber.car.LocalServer;
import com.iflytek.cyber.car.ui.activity.ExampleActivity;
import com.iflytek.cyber.car.ui.activity.HelpActivity;
import com.iflytek.cyber.headset.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static com.iflytek.cyber.car.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * Works only for laid-out positions, since an unbound position gives a null view holder.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    @Test
    public void helpTypesFollowBannerAndRowOpensItsExamples() throws Exception {
        local.server.enqueue(new MockResponse().setBody("[{\"id\":7,\"type_name\":\"导航\",\"example\":\"导航到公司\","
                + "\"image_url\":\"\"},{\"id\":9,\"type_name\":\"音乐\",\"example\":\"我想听歌\",\"image_url\":\"\"}]"));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.recycler_help);
        // The adapter is set only after the load finishes, so it is null until then. Three
        // children means the banner plus the two types.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("/readme/getlist", local.server.takeRequest().getPath());

        assertEquals(R.layout.item_help_banner, list.getAdapter().getItemViewType(0));
        assertEquals("导航", text(list, 1, R.id.text_name));
        assertEquals("导航到公司", text(list, 1, R.id.text_example));
        assertEquals("音乐", text(list, 2, R.id.text_name));

        // Position 2 is the second type, with id 9, which becomes the "itemId" extra.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_help).performClick();
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(ExampleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, started.getIntExtra("itemId", 0));

        // Queued before the example screen is built, because building it sends the item request.
        local.server.enqueue(new MockResponse().setBody("{\"id\":9,\"type_name\":\"音乐\",\"items\":"
                + "[{\"item\":\"播放周杰伦的歌\"},{\"item\":\"下一首\"}]}"));
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class, started).setup().get();
        RecyclerView examples = example.findViewById(R.id.recycler_example);
        waitUntil(() -> examples.getAdapter() != null && examples.getChildCount() == 2);
        assertEquals("/readme/getitem/9", local.server.takeRequest().getPath());
        assertEquals("音乐", ((Toolbar) example.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("播放周杰伦的歌", text(examples, 0, R.id.text_example));
        assertEquals("下一首", text(examples, 1, R.id.text_example));
    }

    @Test
    public void failedLoadShowsMessage() throws Exception {
        // A 500 reply leads to the `help_load_failed` toast, and the list keeps a null adapter.
        local.server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"message\":\"error\"}"));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(help.getString(R.string.help_load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) help.findViewById(R.id.recycler_help)).getAdapter());
    }
}
