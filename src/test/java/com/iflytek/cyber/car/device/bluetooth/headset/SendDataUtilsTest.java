/*
 * Checks the byte layout of the headset request packets: each one starts with its command's index
 * byte, followed by that request's payload bytes. It also checks that no two commands share an
 * index byte.
 */
package com.iflytek.cyber.car.device.bluetooth.headset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SendDataUtilsTest {

    @Test
    public void packetsStartWithTheirCommandByte() {
        byte start = (byte) Command.RECORD_START.getIndex();
        byte stop = (byte) Command.RECORD_STOP.getIndex();
        // Expected layouts: the start packet is command, 1, the argument 3, then three zero bytes,
        // and the stop packet is command, 1, the argument 2, then two zero bytes.
        assertArrayEquals(new byte[]{start, 1, 3, 0, 0, 0}, SendDataUtils.startRecordRequest(3));
        assertArrayEquals(new byte[]{stop, 1, 2, 0, 0}, SendDataUtils.stopRecordRequest(2));
        // frequency little-endian: 1017 = 0x03F9
        assertArrayEquals(new byte[]{(byte) Command.FM_START.getIndex(), (byte) 0xF9, 0x03},
                SendDataUtils.startFmRequest(1017));
        // The disconnect request is just the command byte, with no payload.
        assertArrayEquals(new byte[]{(byte) Command.DISCONNECT.getIndex()},
                SendDataUtils.startDisconnectRequest());
        // Each index is masked with 0xFF to the unsigned value it has as a packet byte, so two
        // indexes that give the same byte also fall into one set entry.
        java.util.Set<Integer> bytes = new java.util.HashSet<>();
        for (Command command : Command.values()) {
            bytes.add(command.getIndex() & 0xFF);
        }
        // A set as large as the enum means every command has its own first byte.
        assertEquals(Command.values().length, bytes.size());
    }
}
