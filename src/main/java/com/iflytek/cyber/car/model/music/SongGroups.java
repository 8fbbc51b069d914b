package com.iflytek.cyber.car.model.music;

import java.util.List;

/**
 * The music groups: banner entries, then groups of entries, each entry a song list.
 */
public class SongGroups {
    public List<Song> banners;
    public List<Group> groups;

    public static class Group {
        public String name;
        public String type;
        public List<Song> items;
    }
}
