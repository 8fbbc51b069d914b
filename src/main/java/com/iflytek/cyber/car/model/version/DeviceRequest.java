package com.iflytek.cyber.car.model.version;

/**
 * A connected headset with the phone it is used with.
 */
public class DeviceRequest {
    private String bluetooth;
    private String phone;
    private String system;

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSystem(String system) {
        this.system = system;
    }
}
