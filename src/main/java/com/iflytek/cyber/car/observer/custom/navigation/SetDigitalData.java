package com.iflytek.cyber.car.observer.custom.navigation;

/**
 * EnableDigital: {"type": {"name": "EnableDigital"}, "enable": true|false}.
 */
public class SetDigitalData {
    private boolean enable;

    public boolean getEnable() {
        return enable;
    }
}
