/*
 * Turns app events into commands for EngineService: each helper builds an explicit intent aimed at
 * that service, sets an action string and sometimes one extra, and starts the service with it.
 * Most helpers go through startService, which chooses a foreground start on Android O and later,
 * while toggleToTalk, stopToTalk and cancelExtraQuestion call Context.startService directly. No
 * state is kept here, so the calls are independent and may come in any order; the action string
 * and extras are all the service receives from these calls.
 */
package com.iflytek.cyber.car.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.cyber.car.util.logger.L;

public class EngineAction {
    public static void stopNaviTts(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NAVI_TTS_RELEASE");
        startService(context, intent);
    }

    public static void toggleToTalk(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.TAP_TO_TALK");
        // Plain Context.startService rather than the helper below, so on Android O and later this
        // start is not a foreground start.
        context.startService(intent);
    }

    public static void stopToTalk(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.STOP_TO_TALK");
        context.startService(intent);
    }

    public static void cancelExtraQuestion(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CANCEL_EXTRA_QUESTION");
        context.startService(intent);
    }

    /**
     * From API 26 startForegroundService is used, which obliges the started service to call
     * startForeground shortly after starting or the platform stops it with an error; older
     * versions get an ordinary start.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else
            context.startService(intent);
    }

    public static void restartIvs(Context context) {
        // Reconnecting is just another action; nothing here waits for or checks the outcome.
        L.e("开始重连");
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CONNECT_IVS");
        startService(context, intent);
    }

    public static void sendNaviTts(Context context, String tts) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NAVI_TTS");
        // Uses the same extra key "content" as changeRecordDevice; only the action tells the
        // service whether the value is the tts text or the device string.
        intent.putExtra("content", tts);
        startService(context, intent);
    }

    public static void changeRecordDevice(Context context, String device) {
        L.e("改变录音设备");
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CHANGE_RECORD_DEVICE");
        intent.putExtra("content", device);
        startService(context, intent);
    }

    public static void ivsVolumeResume(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.IVS_VOLUME");
        startService(context, intent);
    }

    public static void nextSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NEXT_MUSIC");
        startService(context, intent);
    }

    public static void previousSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PREVOIUS_MUSIC");
        startService(context, intent);
    }

    public static void playOrPauseSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PLAY_PAUSE_MUSIC");
        startService(context, intent);
    }

    public static void pauseSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PAUSE_MUSIC");
        startService(context, intent);
    }

    public static void playSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PLAY_MUSIC");
        startService(context, intent);
    }

    public static void stopAudioInput(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.STOP_AUDIO_INPUT");
        startService(context, intent);
    }

    public static void startAudioInput(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.START_AUDIO_INPUT");
        startService(context, intent);
    }

    public static void setVolume(Context context, byte volume) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.VOLUME");
        L.e("设置音量：" + volume);
        // Stored as a byte extra, so the receiver must read it back as a byte; reading it as an
        // int yields the default instead. A byte only holds -128 to 127.
        intent.putExtra("volume", volume);
        startService(context, intent);
    }

    public static void wakeupBusy(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.WAKEUP_BUSY");
        startService(context, intent);
    }

    public static void setMute(Context context, boolean mute) {
        L.e("设置静音：" + mute);
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.MUTE");
        // Mute and unmute share one action and differ only in this boolean extra.
        intent.putExtra("mute", mute);
        startService(context, intent);
    }

    /**
     * Maps a command word onto the same action strings used by playSong, pauseSong, nextSong and
     * previousSong. Matching is exact and case-sensitive, so "play" does not equal "PLAY", and a
     * null command throws NullPointerException at the switch.
     */
    public static void controlMusic(Context context, String command) {
        Intent intent = new Intent(context, EngineService.class);
        switch (command) {
            case "PLAY":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PLAY_MUSIC");
                break;
            case "PAUSE":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PAUSE_MUSIC");
                break;
            case "NEXT":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NEXT_MUSIC");
                break;
            case "PREVIOUS":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PREVOIUS_MUSIC");
                break;
        }
        startService(context, intent);
    }
}
