package com.iflytek.cyber.car.model.music;

import java.util.List;

/**
 * The art of the playing music, in one or more sizes.
 */
public class MusicImage {
    public List<Source> sources;

    public static class Source {
        public String url;
    }
}
