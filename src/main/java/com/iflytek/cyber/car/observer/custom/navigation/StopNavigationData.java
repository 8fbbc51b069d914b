package com.iflytek.cyber.car.observer.custom.navigation;

/**
 * StopNavigation: {"type": {"name": "StopNavigation"}, "token": ...}.
 */
public class StopNavigationData {
    private String token;

    public String getToken() {
        return token;
    }
}
