/*
 * Manages one RFCOMM connection at a time to a device given by address. setup() must run first to
 * find the adapter. connect() replaces any current connection with a Connection thread that
 * connects, reads until closed, and then reports the loss. The shared connection field marks which
 * thread is current, and it changes only under the object's lock. A thread that has been replaced
 * stops reading and sends no callback.
 */
package com.iflytek.cyber.car.device.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cyber.car.util.logger.L;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial port link to a headset over an RFCOMM socket. Connecting and reading run on a worker
 * thread; every listener callback is posted to the main thread.
 */
public class BluetoothSerial {

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final BluetoothSerialListener listener;
    /**
     * Every listener callback is posted through this main-thread handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    /**
     * The current worker thread, or null. It is swapped only under the lock, but read without it
     * via a local copy.
     */
    private Connection connection;

    public BluetoothSerial(Context context, BluetoothSerialListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setup() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when no BluetoothManager is available. A null adapter
        // or a disabled adapter is only reported.
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            handler.post(listener::onBluetoothNotSupported);
        } else if (!adapter.isEnabled()) {
            handler.post(listener::onBluetoothDisabled);
        }
    }

    public synchronized void connect(String address) {
        // Without a prior setup() or with Bluetooth off, this returns silently and posts no
        // callback.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (connection != null) {
            // The old thread is cancelled first. Its connectionLost then finds it is no longer
            // current and posts no disconnect.
            connection.cancel();
        }
        connection = new Connection(adapter.getRemoteDevice(address));
        handler.post(listener::onConnectingBluetoothDevice);
        connection.start();
    }

    public boolean isConnected() {
        Connection current = connection;
        return current != null && current.connected;
    }

    public void stop() {
        Connection current;
        // The field is cleared under the lock and the socket closed outside it. Disconnect is
        // posted only when a link was up, and the dying thread's connectionLost stays silent
        // because it is no longer current.
        synchronized (this) {
            current = connection;
            connection = null;
        }
        if (current != null) {
            boolean wasConnected = current.connected;
            current.cancel();
            if (wasConnected) {
                handler.post(listener::onBluetoothDeviceDisconnected);
            }
        }
    }

    public void write(String message) {
        // The message is sent as UTF-8. The write callback fires only when the bytes were written.
        if (write(message.getBytes(StandardCharsets.UTF_8))) {
            handler.post(() -> listener.onBluetoothSerialWrite(message));
        }
    }

    public boolean write(byte[] data) {
        Connection current = connection;
        // Returns false when there is no connection or it is not yet connected, and also on an
        // IOException.
        if (current == null || !current.connected) {
            return false;
        }
        try {
            current.outputStream.write(data);
            current.outputStream.flush();
            return true;
        } catch (IOException e) {
            L.e("SPP写入失败:" + e.getMessage());
            return false;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private class Connection extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;
        private InputStream inputStream;
        private OutputStream outputStream;
        private volatile boolean connected;

        Connection(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            String name;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Any discovery in progress is cancelled before connecting, since discovery slows
                // the connection.
                adapter.cancelDiscovery();
                socket.connect();
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                name = device.getName();
            } catch (IOException | SecurityException e) {
                L.e("SPP连接失败:" + e.getMessage());
                connectionLost();
                return;
            }
            synchronized (BluetoothSerial.this) {
                // If connect() or stop() replaced this thread during the blocking connect, it
                // closes its socket and reports nothing.
                if (connection != this) {
                    cancel();
                    return;
                }
                connected = true;
            }
            String address = device.getAddress();
            handler.post(() -> listener.onBluetoothDeviceConnected(name, address));
            read();
            connectionLost();
        }

        private void read() {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (connection == this) {
                int length;
                try {
                    length = inputStream.read(buffer);
                } catch (IOException e) {
                    return;
                }
                if (length < 0) {
                    return;
                }
                // Each read is copied because the buffer is reused before the posted callback
                // runs.
                byte[] data = Arrays.copyOf(buffer, length);
                handler.post(() -> listener.onBluetoothSerialRead(data));
                for (byte b : data) {
                    // Lines end at CR or LF, and empty lines are dropped. "OK\r\nA" posts "OK" and
                    // keeps "A" until a later line end; bytes are buffered, so a UTF-8 character
                    // split across reads is decoded whole.
                    if (b == '\r' || b == '\n') {
                        if (line.size() > 0) {
                            String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                            line.reset();
                            handler.post(() -> listener.onBluetoothSerialRead(text));
                        }
                    } else {
                        line.write(b);
                    }
                }
            }
        }

        private void connectionLost() {
            // Only the current thread clears the field and reports the disconnect, so a stop or
            // replacement never gets a second callback.
            synchronized (BluetoothSerial.this) {
                if (connection != this) {
                    return;
                }
                connection = null;
            }
            cancel();
            handler.post(listener::onBluetoothDeviceDisconnected);
        }

        void cancel() {
            // Closing the socket and streams unblocks a pending read or connect in the worker
            // thread.
            connected = false;
            interrupt();
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            closeQuietly(socket);
        }
    }
}
