package cn.iflyos.iace.iflyos;

import cn.iflyos.iace.core.PlatformInterface;

/**
 * Plain stand-in for the voice engine SDK's player info handler: the engine hands it the JSON of
 * the track being played.
 */
public abstract class PlayerInfo extends PlatformInterface {
    public abstract void renderPlayerInfo(String payload);
}
