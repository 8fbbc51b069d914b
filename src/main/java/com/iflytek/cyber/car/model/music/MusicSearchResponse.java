/*
 * Gson model of a music search page; Song.getFromSearch turns its results into songs.
 */
package com.iflytek.cyber.car.model.music;

import java.util.List;

/**
 * One page of a music search.
 */
public class MusicSearchResponse {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        public String id;
        public String name;
        public List<String> singers;
        public String cover;
        public String source;
        /**
         * Gson runs this initializer, so a result without an available field stays playable.
         */
        public boolean available = true;
    }
}
