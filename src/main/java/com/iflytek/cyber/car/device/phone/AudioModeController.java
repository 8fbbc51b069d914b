/*
 * Static helpers that switch Android audio routing between the speakerphone and a Bluetooth SCO
 * link through AudioManager. Each method fetches the audio service itself and does nothing if it
 * is unavailable. The phone-handset and speaker paths ask HeadsetChecker whether a headset is
 * connected, and no state is shared besides the system audio settings.
 */
package com.iflytek.cyber.car.device.phone;

import android.content.Context;
import android.media.AudioManager;

import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.util.logger.L;

public class AudioModeController {
    /**
     * Delegates straight to changeToHeadset; no preference is read here.
     */
    public static void setModeByPreference(Context context) {
        changeToHeadset(context);
    }

    /**
     * Despite its name, this routes to the speakerphone: normal mode, SCO turned off and stopped,
     * and the speaker on.
     */
    public static void changeToHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            L.e("当前开始切换车载扬声器");
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public static void changeToPhone(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without a connected headset nothing changes, so the current route stays as it is.
        if (audioManager != null && HeadsetChecker.get().isHeadsetConnected()) {
            L.e("当前开始切换听筒" + audioManager.isBluetoothA2dpOn());
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
        }
    }

    public static void changeToSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // With a headset connected the mode becomes in-communication, otherwise normal; SCO is
            // released in both cases.
            audioManager.setMode(HeadsetChecker.get().isHeadsetConnected()
                    ? AudioManager.MODE_IN_COMMUNICATION
                    : AudioManager.MODE_NORMAL);
            L.e("当前开始切换手机扬声器" + audioManager.getMode());
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            audioManager.setSpeakerphoneOn(true);
        }
    }
}
