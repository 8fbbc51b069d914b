package com.iflytek.cyber.car.device.bluetooth.headset;

/**
 * Commands sent to the headset over SPP; each one is the first byte of its packet.
 */
public enum Command {
    RECORD_START(0x01),
    RECORD_STOP(0x02),
    FM_START(0x03),
    DISCONNECT(0x04);

    private final int index;

    Command(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
