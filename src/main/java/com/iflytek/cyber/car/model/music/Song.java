package com.iflytek.cyber.car.model.music;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A song, or an entry of a music group (a song list with its cover). An unavailable song can't be
 * played.
 */
public class Song {
    public String id;
    public String name;
    public String artist;
    public String image;
    public String source;
    public boolean available = true;

    /**
     * Turns search results into songs; the singers are joined with "/".
     */
    public static List<Song> getFromSearch(List<MusicSearchResponse.Result> results) {
        List<Song> songs = new ArrayList<>();
        if (results == null) {
            return songs;
        }
        for (MusicSearchResponse.Result result : results) {
            Song song = new Song();
            song.id = result.id;
            song.name = result.name;
            song.artist = result.singers == null ? "" : TextUtils.join("/", result.singers);
            song.image = result.cover;
            song.source = result.source;
            song.available = result.available;
            songs.add(song);
        }
        return songs;
    }
}
