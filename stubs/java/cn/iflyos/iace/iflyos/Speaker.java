package cn.iflyos.iace.iflyos;

import cn.iflyos.iace.core.PlatformInterface;

/**
 * Plain stand-in for the voice engine SDK's speaker handler: the volume (percent) and mute calls
 * that the engine makes on the app's speaker.
 */
public abstract class Speaker extends PlatformInterface {
    public abstract boolean setVolume(byte volume);

    public abstract boolean adjustVolume(byte delta);

    public abstract byte getVolume();

    public abstract boolean setMute(boolean mute);

    public abstract boolean isMuted();
}
