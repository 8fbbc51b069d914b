package com.iflytek.cyber.car.device.bluetooth.spp;

/**
 * Callbacks of BluetoothSerial, all delivered on the main thread.
 */
public interface BluetoothSerialListener {
    void onBluetoothNotSupported();

    void onBluetoothDisabled();

    void onBluetoothDeviceDisconnected();

    void onConnectingBluetoothDevice();

    void onBluetoothDeviceConnected(String name, String address);

    /**
     * One text line from the device, without its line ending.
     */
    void onBluetoothSerialRead(String message);

    /**
     * The raw bytes of one read from the device.
     */
    void onBluetoothSerialRead(byte[] message);

    void onBluetoothSerialWrite(String message);
}
