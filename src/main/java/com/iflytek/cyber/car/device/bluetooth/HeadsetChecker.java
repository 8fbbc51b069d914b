/*
 * Picks the A2DP-connected Bluetooth device the app should reach over SPP, and starts that link.
 * init requests the A2DP profile proxy. When the proxy arrives, the listener stores it and calls
 * connectDevice, which downloads the known name prefixes, caches them and matches connected device
 * names against them. A match records musicType, name and device, and while SppController reports
 * STATE_DISCONNECT it hands the device to validAndConnect, which connects directly or asks the
 * whitelist API first. When no connected device matches or the prefix request fails, connectDevice
 * calls SppController.scanFailed.
 */
package com.iflytek.cyber.car.device.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.model.device.LogoUrl;
import com.iflytek.cyber.car.model.device.WhitelistValid;
import com.iflytek.cyber.car.model.version.DeviceRequest;
import com.iflytek.cyber.car.util.logger.L;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HeadsetChecker {

    private static HeadsetChecker checker;
    /**
     * Each A2DP proxy connection starts a fresh connectDevice pass using the context saved by
     * init, including the reconnection that disconnectDevice(Context) triggers.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                a2dp = (BluetoothA2dp) proxy;
                connectDevice(context, proxy);

            }

        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                a2dp = null;

            }
        }
    };
    public BluetoothA2dp a2dp;
    /**
     * Last device matched by connectDevice; it is set even when no SPP connection starts because
     * SPP was already up.
     */
    public BluetoothDevice device;
    private Context context;
    private List<LogoUrl> prefixes;
    /**
     * Static, so the values from the latest match are shared app-wide; they start empty and are
     * not cleared when nothing matches.
     */
    public static String musicType = "";
    public static String name = "";

    private HeadsetChecker() {

    }

    /**
     * The return value is always false; the real outcome comes later from the allPrefix callback,
     * which either starts validation or calls SppController.scanFailed. With no default adapter it
     * returns before any request.
     */
    public boolean connectDevice(Context context, BluetoothProfile proxy) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }

        CarApp.from(context).createDeviceApi().allPrefix().enqueue(new Callback<List<LogoUrl>>() {
            @Override
            public void onResponse(Call<List<LogoUrl>> call, Response<List<LogoUrl>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The prefix list is cached as JSON before matching, so the cache updates even
                    // when no device matches.
                    PreferenceManager.putString(context, PreferenceManager.DEVICE_TYPE, new Gson().toJson(response.body()));
                    prefixes = response.body();
                    // only the first connected device matching a known prefix is used
                    boolean isValidateSuccess = false;
                    // Prefixes form the outer loop, so the earlier prefix wins: with prefixes [A,
                    // B] and devices [Bx, Ay], Ay is chosen. The loops keep running, but the flag
                    // blocks further matches.
                    for (LogoUrl logoUrl : prefixes) {
                        for (BluetoothDevice bluetoothDevice : proxy.getConnectedDevices()) {
                            if (!isValidateSuccess && bluetoothDevice.getName() != null &&
                                    bluetoothDevice.getName().startsWith(logoUrl.prefix)) {
                                musicType = logoUrl.musicType;
                                HeadsetChecker.name = bluetoothDevice.getName();
                                // getState also reports STATE_DISCONNECT when A2DP itself is down,
                                // so this check covers both links.
                                if (SppController.get().getState() == SppController.STATE_DISCONNECT) {
                                    validAndConnect(context, bluetoothDevice);
                                }
                                device = bluetoothDevice;
                                isValidateSuccess = true;
                            }
                        }
                    }
                    // Reached on an empty prefix list, no connected devices, or no name starting
                    // with any prefix.
                    if (!isValidateSuccess) {
                        SppController.get().scanFailed();
                    }
                } else {
                    L.e("接口调用失败，无法获取设备前缀信息");
                    SppController.get().scanFailed();
                }
            }

            @Override
            public void onFailure(Call<List<LogoUrl>> call, Throwable t) {
                SppController.get().scanFailed();
            }
        });

        return false;
    }

    /**
     * Names starting with "XIAOFEI" connect at once; others need a whitelist approval first.
     * Underscores and hyphens are stripped from the name sent, e.g. "AB_C-1" becomes "ABC1". The
     * name is non-null here because connectDevice checked it.
     */
    private void validAndConnect(Context context, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice.getName().startsWith("XIAOFEI")) {
            SppController.get().connect(context, bluetoothDevice.getAddress());

        } else {
            L.e("当前连接的设备名：" + bluetoothDevice.getName().replace("_", "")
                    .replace("-", ""));
            CarApp.from(context)
                    .createDeviceApi()
                    .validWhitelist(bluetoothDevice.getName().replace("_", "")
                            .replace("-", ""))
                    .enqueue(new Callback<WhitelistValid>() {
                        @Override
                        public void onResponse(Call<WhitelistValid> call, Response<WhitelistValid>
                                response) {
                            L.e("response" + new Gson().toJson(response.body()));
                            // Only authorized == 1 approves the device; an error status, an empty
                            // body or any other value shows the dialog and no connection is made.
                            if (response.isSuccessful() && response.body() != null && response
                                    .body().authorized == 1) {
                                SppController.get().connect(context, bluetoothDevice.getAddress());

                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示")
                                        .setMessage("设备未授权，请联系客服")
                                        .setPositiveButton("确定", null)
                                        .create()
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(Call<WhitelistValid> call, Throwable t) {
                            // A request failure offers a retry: the positive button calls
                            // validAndConnect again for the same device, sending a new whitelist
                            // request.
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("无法验证此设备，请重试")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            validAndConnect(context, bluetoothDevice);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show();
                        }
                    });
        }
    }

    /**
     * After closing SPP and releasing the proxy, init requests the proxy again, whose arrival
     * reruns connectDevice, so this can reconnect right away.
     */
    public void disconnectDevice(Context context) {
        SppController.get()
                .disconnect();
        destroy();
        init(context);
    }

    /**
     * Closes only the SPP link; the A2DP proxy and stored match data stay as they are.
     */
    public static void disconnectDevice() {
        SppController.get()
                .disconnect();
    }

    /**
     * Sends the normalized device name, phone model and SDK level to the version API; the outcome
     * is only logged.
     */
    private static void postDeviceInfo(Context context, String name) {
        DeviceRequest request = new DeviceRequest();
        request.setBluetooth(name.replace("_", "")
                .replace("-", ""));
        request.setPhone(Build.MODEL);
        request.setSystem(Build.VERSION.SDK_INT + "");
        CarApp.from(context)
                .createVersionApi()
                .device(request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        L.e("上传成功");
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        L.e("上传失败" + t.getMessage());
                    }
                });
    }

    public static HeadsetChecker get() {
        if (checker == null) {
            checker = new HeadsetChecker();
        }
        return checker;
    }

    /**
     * Saves the context before requesting the proxy because the listener's connectDevice call uses
     * it. Assumes a default adapter exists.
     */
    public void init(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        adapter.getProfileProxy(context, mProfileListener, BluetoothProfile.A2DP);
    }

    public void destroy() {
        BluetoothAdapter.getDefaultAdapter()
                .closeProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /**
     * Reads the adapter's A2DP connection state directly, without the proxy;
     * SppController.getState depends on this.
     */
    public boolean isHeadsetConnected() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        int state = BluetoothAdapter.getDefaultAdapter()
                .getProfileConnectionState(BluetoothProfile.A2DP);
        return state == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Fixed capability answers that do not depend on the connected device.
     */
    public boolean canWakeByVoice() {
        return true;
    }

    public boolean hasAtDisconnect() {
        return false;
    }

    public boolean canRecord() {
        return true;

    }

    public String getNaviType() {
        return "walk";
    }

    public boolean isNewDevice() {
        return false;
    }
}
