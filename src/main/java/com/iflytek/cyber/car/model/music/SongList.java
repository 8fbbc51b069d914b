package com.iflytek.cyber.car.model.music;

import java.util.List;

/**
 * One page of the songs of a music group entry.
 */
public class SongList {
    public List<Song> items;
}
