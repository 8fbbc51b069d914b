/*
 * Builds the byte frames written to the headset over SPP; each frame begins with the Command
 * index, followed by that command's arguments.
 */
package com.iflytek.cyber.car.device.bluetooth.headset;

import com.iflytek.cyber.car.util.logger.L;

public class SendDataUtils {

    /**
     * Six bytes: command, a constant 1, the low 8 bits of state, then zeros.
     */
    public static byte[] startRecordRequest(int state) {
        L.e("请求录音");
        byte[] byteArray = new byte[6];
        byteArray[0] = (byte) Command.RECORD_START.getIndex();
        byteArray[1] = 1;
        byteArray[2] = (byte)state;
        byteArray[3] = 0;
        byteArray[4] = 0;

        return byteArray;
    }

    /**
     * Same layout as the start frame but five bytes long.
     */
    public static byte[] stopRecordRequest(int state) {
        L.e("停止录音");
        byte[] byteArray = new byte[5];
        byteArray[0] = (byte) Command.RECORD_STOP.getIndex();
        byteArray[1] = 1;
        byteArray[2] = (byte)state;
        byteArray[3] = 0;
        byteArray[4] = 0;

        return byteArray;
    }

    /**
     * Frequency is sent little-endian in two bytes: 1000 (0x03E8) gives 0xE8 then 0x03; bits above
     * 16 are dropped.
     */
    public static byte[] startFmRequest(int frequency) {
        L.e("启动fm：" + frequency);
        byte[] byteArray = new byte[3];
        byteArray[0] = (byte) Command.FM_START.getIndex();
        byteArray[1] = (byte) frequency;
        byteArray[2] = (byte) (frequency >> 8);

        return byteArray;

    }

    public static byte[] startDisconnectRequest() {
        byte[] byteArray = new byte[1];
        byteArray[0] = (byte) Command.DISCONNECT.getIndex();

        return byteArray;

    }
}
