package com.iflytek.cyber.car.model.device;

/**
 * The device type of this client.
 */
public class TypeInfo {
}
