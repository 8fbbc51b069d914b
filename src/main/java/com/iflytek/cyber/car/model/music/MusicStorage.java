/*
 * Holds one lazily created instance reached through get(). PlayerInfoHandler writes the current
 * content here each time the engine reports a track.
 */
package com.iflytek.cyber.car.model.music;

import com.iflytek.cyber.iot.show.core.model.PlayerViewContent;

/**
 * Process-wide music state: the track the engine last reported and whether it is playing.
 */
public class MusicStorage {
    /**
     * volatile lets the double-checked creation in get() publish a fully built instance; the
     * second null check inside the lock keeps two threads from each creating one.
     */
    private static volatile MusicStorage instance;

    private PlayerViewContent currentContent;
    private boolean musicPlaying = false;

    public static MusicStorage get() {
        if (instance == null) {
            synchronized (MusicStorage.class) {
                if (instance == null) {
                    instance = new MusicStorage();
                }
            }
        }
        return instance;
    }

    public PlayerViewContent getCurrentContent() {
        return currentContent;
    }

    public void setCurrentContent(PlayerViewContent currentContent) {
        this.currentContent = currentContent;
    }

    public boolean isMusicPlaying() {
        return musicPlaying;
    }

    public void setMusicPlaying(boolean musicPlaying) {
        this.musicPlaying = musicPlaying;
    }
}
