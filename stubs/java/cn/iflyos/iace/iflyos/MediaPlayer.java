package cn.iflyos.iace.iflyos;

import cn.iflyos.iace.core.PlatformInterface;

/**
 * Plain stand-in for the voice engine SDK's media player handler: the engine hands it a URL to
 * prepare and then drives playback.
 */
public abstract class MediaPlayer extends PlatformInterface {

    public enum MediaState {
        STOPPED, PLAYING
    }

    public abstract boolean prepare(String url);

    public abstract boolean play();

    public abstract boolean stop();

    public abstract boolean pause();

    public abstract boolean resume();

    public abstract long getPosition();

    public abstract boolean setPosition(long position);
}
