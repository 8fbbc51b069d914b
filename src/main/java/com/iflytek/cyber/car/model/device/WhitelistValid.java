package com.iflytek.cyber.car.model.device;

/**
 * Whitelist check of a headset: authorized is 1 when the headset may connect.
 */
public class WhitelistValid {
    public int authorized;
}
