/*
 * Holds the one SPP serial link to the headset and turns its events into app actions.
 * HeadsetChecker calls connect with a device address; BluetoothSerial then reports through the
 * listener methods here, which update sppState and notify every registered OnClientStatusCallback.
 * Once connected, setEngineByConnected tells EngineService which kind of device is attached and
 * moves recording to Bluetooth, retrying each second until the engine is ready. Incoming
 * "AT+WAKEUP" text wakes the voice UI, and raw bytes go to a single OnReceiveCallback. Every
 * callback uses the context from the most recent connect.
 */
package com.iflytek.cyber.car.device.bluetooth.spp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.headset.SendDataUtils;
import com.iflytek.cyber.car.device.phone.AudioModeController;
import com.iflytek.cyber.car.device.phone.SystemUtils;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.activity.VoiceBaseActivity;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import moe.shizuku.preference.PreferenceManager;

public class SppController implements BluetoothSerialListener {

    public static final int STATE_CONNECT = 1;
    public static final int STATE_DISCONNECT = 2;
    private static final String WAKEUP_COMMAND = "AT+WAKEUP";
    private static final int STATE_CONNECTING = 3;
    private static volatile SppController controller;
    private BluetoothSerial bluetoothSerial;
    private Context context;
    private OnReceiveCallback receiveCallback;
    /**
     * Time of the last accepted wake-up for the 2-second debounce; starting at 0 lets the first
     * one through.
     */
    private long lastWakeUp = 0;
    /**
     * A plain list: a callback added twice is notified twice, and one remove drops only one entry.
     */
    private List<OnClientStatusCallback> statusCallbacks = new ArrayList<>();
    private int sppState = STATE_DISCONNECT;

    public String name = "";
    public String address = "";

    private Handler handler = new Handler(Looper.getMainLooper());

    public synchronized static SppController get() {
        if (controller == null) {
            controller = new SppController();
        }
        return controller;
    }

    /**
     * One BluetoothSerial is reused with this object as its listener; an open link is stopped
     * before setup and connect, so only one connection exists. Results arrive later through the
     * listener methods.
     */
    public void connect(Context context, String address) {
        L.e("SPP连接:" + address);
        this.context = context;
        if (bluetoothSerial == null) {
            bluetoothSerial = new BluetoothSerial(context, this);
        }

        if (bluetoothSerial.isConnected()) {
            bluetoothSerial.stop();
        }
        bluetoothSerial.setup();
        bluetoothSerial.connect(address);
    }

    /**
     * Only a connected serial is stopped and dropped; otherwise it is kept for the next connect.
     * sppState changes only when onBluetoothDeviceDisconnected arrives.
     */
    public void disconnect() {
        L.e("SPP断开");
        if (bluetoothSerial != null && bluetoothSerial.isConnected()) {
            bluetoothSerial.stop();
            bluetoothSerial = null;
        }
    }

    /**
     * Text is written only over a live link and never when null or empty.
     */
    public void sendCommand(String command) {
        if (bluetoothSerial != null && bluetoothSerial.isConnected() && !TextUtils.isEmpty(command)) {
            bluetoothSerial.write(command);
        }

    }

    /**
     * Unlike the text variant, this checks only that the serial exists, not that it is connected.
     */
    public void sendCommand(byte[] data) {
        if (bluetoothSerial != null) {
            bluetoothSerial.write(data);
        }
    }

    @Override
    public void onBluetoothNotSupported() {
        sppState = STATE_DISCONNECT;

    }

    @Override
    public void onBluetoothDisabled() {
        sppState = STATE_DISCONNECT;

    }

    /**
     * Clears the peer data and resets the audio mode. It stops audio input when no activity is
     * open and pauses playback. When activities are open it returns recording to the phone.
     * Callbacks are notified last.
     */
    @Override
    public void onBluetoothDeviceDisconnected() {
        L.e("SPP断开成功");

        sppState = STATE_DISCONNECT;
        name = "";
        address = "";
        AudioModeController.setModeByPreference(context);
        if (CarApp.from(context).getActivityCount() == 0) {
            EngineAction.stopAudioInput(context);
        }
        EngineAction.pauseSong(context);

        if (CarApp.from(context).getActivityCount() > 0) {
            EngineAction.changeRecordDevice(context, "PHONE");
        }
        for (OnClientStatusCallback callback : statusCallbacks) {
            callback.onStatusCallback(sppState);

        }

    }

    @Override
    public void onConnectingBluetoothDevice() {
        sppState = STATE_CONNECTING;

        for (OnClientStatusCallback callback : statusCallbacks) {
            callback.onStatusCallback(sppState);

        }
    }

    /**
     * Stores the peer name and address, notifies callbacks with STATE_CONNECT, then passes engine
     * setup to setEngineByConnected.
     */
    @Override
    public void onBluetoothDeviceConnected(String name, String address) {
        L.e("SPP连接成功:" + name);
        sppState = STATE_CONNECT;
        this.name = name;
        this.address = address;
        AudioModeController.setModeByPreference(context);

        for (OnClientStatusCallback callback : statusCallbacks) {
            callback.onStatusCallback(sppState);

        }
        L.e("spp name:" + name);
        setEngineByConnected(name);
    }

    /**
     * Acts only when CarApp state is "CONNECTED" and reconnect state is 2. "XIAOFEI" names ask
     * EngineService to change the music source and others to refresh the device. A stop-record
     * frame with state 2 is then sent and recording switches to Bluetooth. Otherwise, while SPP
     * stays connected, it reruns after 1 s on a Timer thread until the engine is ready or SPP
     * drops.
     */
    public void setEngineByConnected(String name) {
        if (CarApp.from(context)
                .getState()
                .equals("CONNECTED") && CarApp.from(context)
                .getReconnectState() == 2) {
            if (name.startsWith("XIAOFEI")) {
                L.e("这是小飞设备");
                // 连接小飞，切换播放
                Intent intent = new Intent(context, EngineService.class);
                intent.putExtra("content", name);
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CHANGE_MUSIC_SOURCE");
                context.startService(intent);

            } else {
                if (!name.startsWith("XIAOFEI")) {
                    L.e("刷新设备");
                    // 刷新配置
                    Intent intent = new Intent(context, EngineService.class);
                    intent.setAction("com.iflytek.cyber.iot.show.core.service.action.REFRESH_DEVICE");
                    intent.putExtra("content", name);
                    context.startService(intent);
                }
            }

            get().sendCommand(SendDataUtils.stopRecordRequest(2));
            L.e("切换蓝牙录音");
            EngineAction.changeRecordDevice(context, "BLUETOOTH");

        } else if (get().getState() == STATE_CONNECT && name != null) {
            L.e("执行任务");

            // retry once the engine connection is ready
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    setEngineByConnected(name);

                }
            }, 1000);

        }
    }

    /**
     * Same engine check and retry as the instance method, but it neither sends the stop-record
     * frame nor switches the record device.
     */
    public static void setEngineByConnected(Context context, String name) {
        if (CarApp.from(context)
                .getState()
                .equals("CONNECTED") && CarApp.from(context)
                .getReconnectState() == 2) {
            if (name.startsWith("XIAOFEI")) {
                L.e("这是小飞设备");
                // 连接小飞，切换播放
                Intent intent = new Intent(context, EngineService.class);
                intent.putExtra("content", name);
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CHANGE_MUSIC_SOURCE");
                context.startService(intent);

            } else {
                if (!name.startsWith("XIAOFEI")) {
                    L.e("刷新设备");
                    // 刷新配置
                    Intent intent = new Intent(context, EngineService.class);
                    intent.setAction("com.iflytek.cyber.iot.show.core.service.action.REFRESH_DEVICE");
                    intent.putExtra("content", name);
                    context.startService(intent);
                }
            }

            L.e("切换蓝牙录音");

        } else if (get().getState() == STATE_CONNECT && name != null) {
            L.e("执行任务");

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    setEngineByConnected(context, name);

                }
            }, 1000);

        }
    }

    /**
     * Ignored unless the default shared preferences hold "userInfo"; only the exact text
     * "AT+WAKEUP" triggers a wake-up, posted to the main thread.
     */
    @Override
    public void onBluetoothSerialRead(String message) {
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .contains("userInfo")) {
            handler.post(() -> {
                if (TextUtils.equals(message, WAKEUP_COMMAND)) {
                    wakeupVoice();
                }
            });
        }
    }

    /**
     * Wake-ups within 2000 ms of the last accepted one are dropped: accepted at 10000, dropped at
     * 11500, accepted at 12100. A background app is brought to the front. A VoiceBaseActivity on
     * screen handles the wake-up directly; any other screen yields to MainActivity, relaunched on
     * top with the "AT+WAKEUP" extra.
     */
    private void wakeupVoice() {
        if (System.currentTimeMillis() - lastWakeUp > 2000) {
            lastWakeUp = System.currentTimeMillis();
            if (!SystemUtils.isRunningForeground(context)) {
                SystemUtils.setTopApp(context);
            } else {
                Activity activity = CarApp.from(context).getCurrentActivity();
                if (activity instanceof VoiceBaseActivity) {
                    ((VoiceBaseActivity) activity).onWakeUpByDevice();
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("AT+WAKEUP", true);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Raw bytes go only to the single receive callback; with none set they are dropped.
     */
    @Override
    public void onBluetoothSerialRead(byte[] message) {
        if (receiveCallback != null) {
            receiveCallback.onReceive(message);

        }
    }

    @Override
    public void onBluetoothSerialWrite(String message) {

    }

    /**
     * Whenever A2DP is down this returns STATE_DISCONNECT, whatever sppState holds, so the SPP
     * state counts only while the audio link is up.
     */
    public int getState() {
        if (!HeadsetChecker.get().isHeadsetConnected()) {
            return STATE_DISCONNECT;
        }
        return sppState;
    }

    public void addOnStatusCallback(OnClientStatusCallback onStatusCallback) {
        statusCallbacks.add(onStatusCallback);
    }

    public void removeStatusCallback(OnClientStatusCallback callback) {
        statusCallbacks.remove(callback);
    }

    /**
     * Only tells callbacks a scan began; it starts no connection itself.
     */
    public void startConnect() {
        for (OnClientStatusCallback callback : statusCallbacks) {
            callback.onScanStart();
        }
    }

    public void scanFailed() {
        L.e("扫描结束");
        for (OnClientStatusCallback callback : statusCallbacks) {
            callback.onScanFailed();
        }
    }

    public void setOnReceiveCallback(OnReceiveCallback receiveCallback) {
        this.receiveCallback = receiveCallback;
    }

    public void removeReceiveCallback() {
        receiveCallback = null;
    }

    /**
     * onStatusCallback receives STATE_CONNECT, STATE_DISCONNECT, or the private connecting value
     * 3.
     */
    public interface OnClientStatusCallback {
        void onStatusCallback(int status);

        void onScanStart();

        void onScanFailed();
    }

    public interface OnReceiveCallback {
        void onReceive(byte[] message);

    }
}
