package com.iflytek.cyber.car.model.device;

/**
 * Basic information of a device type.
 */
public class DeviceInfo {
}
