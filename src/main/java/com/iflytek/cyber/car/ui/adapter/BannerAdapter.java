package com.iflytek.cyber.car.ui.adapter;

import com.iflytek.cyber.car.model.music.Song;

import java.util.List;

/**
 * The banner songs at the top of the music groups, each a cover with its name, in the rows of a
 * group's songs.
 */
public class BannerAdapter extends GroupItemAdapter {

    @Override
    public void setItems(List<Song> items) {
        super.setItems(items);
        notifyDataSetChanged();
    }
}
