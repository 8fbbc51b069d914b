package com.iflytek.cyber.car.observer.custom.navigation;

/**
 * SetMute: {"type": {"name": "SetMute"}, "mute": true|false}.
 */
public class SetMuteData {
    private boolean mute;

    public boolean getMute() {
        return mute;
    }
}
