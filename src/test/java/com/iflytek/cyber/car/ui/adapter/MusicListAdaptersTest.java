/*
 * Checks the row layout of both song list adapters directly, without an activity. View types are
 * layout ids. `MusicSearchAdapter` shows a header only when it has songs and always ends with a
 * footer. `SongSearchAdapter` has no header. In both, the footer spinner shows from 20 songs on
 * and hides after `loadingFinish(true)`.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongList;
import com.iflytek.cyber.headset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MusicListAdaptersTest {

    /**
     * A parent wrapped in the app theme, so that layouts which use theme attributes can be
     * inflated.
     */
    private final FrameLayout parent = new FrameLayout(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    private static List<Song> songs(int count) {
        List<Song> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Song song = new Song();
            song.id = "s" + i;
            song.name = "歌" + i;
            list.add(song);
        }
        return list;
    }

    /** Binds the last row (the footer) and tells whether its spinner shows. */
    private int footer(RecyclerView.Adapter adapter) {
        // The last position is always the footer, so its view type picks the footer layout.
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(last));
        adapter.bindViewHolder(holder, last);
        return holder.itemView.findViewById(R.id.loading_container).getVisibility();
    }

    @Test
    public void searchRowsHaveHeaderOnlyWithSongsAndSpinnerFromTwentySongs() {
        // The adapter keeps the list it was given, so the later `addAll` calls change its count
        // without any other call.
        List<Song> list = new ArrayList<>();
        MusicSearchAdapter adapter = new MusicSearchAdapter(parent.getContext(), list);
        assertEquals(1, adapter.getItemCount());
        assertEquals(R.layout.item_music_search_footer, adapter.getItemViewType(0));
        assertEquals(View.GONE, footer(adapter));

        // With 19 songs there are 21 rows: header, songs and footer. Position 19 binds song index
        // 18 because the header shifts positions by one.
        list.addAll(songs(19));
        assertEquals(21, adapter.getItemCount());
        assertEquals(R.layout.item_music_search_header, adapter.getItemViewType(0));
        assertEquals(R.layout.item_music_search_content, adapter.getItemViewType(19));
        assertEquals(R.layout.item_music_search_footer, adapter.getItemViewType(20));
        RecyclerView.ViewHolder lastSong = adapter.createViewHolder(parent, R.layout.item_music_search_content);
        adapter.bindViewHolder(lastSong, 19);
        assertEquals("歌18", ((TextView) lastSong.itemView.findViewById(R.id.music_name)).getText());
        assertEquals(View.GONE, footer(adapter));

        // The 20th song turns the spinner on.
        list.addAll(songs(1));
        assertEquals(View.VISIBLE, footer(adapter));
        adapter.loadingFinish(true);
        assertEquals(View.GONE, footer(adapter));
    }

    @Test
    public void songRowsEndWithFooterAndSpinnerFromTwentySongs() {
        // An empty adapter has only the footer row.
        SongSearchAdapter adapter = new SongSearchAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals(R.layout.item_music_search_footer, adapter.getItemViewType(0));

        SongList songList = new SongList();
        songList.items = songs(19);
        adapter.setSongList(songList);
        // 19 songs give 20 rows. With no header, song positions match list indexes.
        assertEquals(20, adapter.getItemCount());
        assertEquals(R.layout.item_song, adapter.getItemViewType(0));
        assertEquals(R.layout.item_song, adapter.getItemViewType(18));
        assertEquals(View.GONE, footer(adapter));

        // `appendSongs` adds the 20th song, which moves the footer to position 20 and shows its
        // spinner.
        adapter.appendSongs(songs(1));
        assertEquals(R.layout.item_music_search_footer, adapter.getItemViewType(20));
        assertEquals(View.VISIBLE, footer(adapter));
        adapter.loadingFinish(true);
        assertEquals(View.GONE, footer(adapter));
    }
}
