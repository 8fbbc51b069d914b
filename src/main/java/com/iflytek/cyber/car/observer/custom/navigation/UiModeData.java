package com.iflytek.cyber.car.observer.custom.navigation;

/**
 * UiMode: {"type": {"name": "UiMode"}, "mode": "DAY"|"NIGHT"|"CAR_UP"|"NORTH_UP"}.
 */
public class UiModeData {
    public String mode;
}
