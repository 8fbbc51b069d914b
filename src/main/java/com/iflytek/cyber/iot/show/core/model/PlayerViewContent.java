package com.iflytek.cyber.iot.show.core.model;

import com.iflytek.cyber.car.model.music.MusicImage;

/**
 * Gson model of the player info the engine reports for the current track:
 * {"audioItemId": ..., "title": ..., "titleSubtext1": ..., "art": {MusicImage}}.
 */
public class PlayerViewContent {
    private String audioItemId;
    private String title;
    private String titleSubtext1;
    private MusicImage art;

    public String getAudioItemId() {
        return audioItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleSubtext1() {
        return titleSubtext1;
    }

    public MusicImage getArt() {
        return art;
    }
}
