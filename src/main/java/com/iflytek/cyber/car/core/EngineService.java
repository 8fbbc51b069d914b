/*
 * Starts a foreground service that builds the engine's platform handlers, registers them with one
 * engine and starts it. The handlers depend on each other: the playback controller and media
 * player refer to each other, and the speaker comes from the media player. Commands arrive as
 * intents whose action carries a fixed prefix. handleCommand maps each command to an engine,
 * playback, speaker, auth or context call. Navigation prompts are synthesized through a TTS API,
 * cached to a file and played on a separate player. Bound clients reach the service through
 * EngineBinder to watch logs and playback.
 */
package com.iflytek.cyber.car.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.iflyos.iace.core.Engine;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.device.phone.AudioModeController;
import com.iflytek.cyber.car.device.phone.RingManager;
import com.iflytek.cyber.car.impl.auth.AuthProviderHandler;
import com.iflytek.cyber.car.impl.connection.ConnectionStatusHandler;
import com.iflytek.cyber.car.impl.custom.CustomNavigationHandler;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.media.MediaPlayerHandler;
import com.iflytek.cyber.car.impl.media.PlaybackControllerHandler;
import com.iflytek.cyber.car.impl.media.SpeakerHandler;
import com.iflytek.cyber.car.impl.player.PlayerInfoHandler;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.observer.custom.CustomContext;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observer;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates the voice engine and the app's handlers, registers the handlers with the engine, starts
 * it, and carries out the commands that EngineAction and others send as intents.
 */
public class EngineService extends Service {
    /**
     * Only actions starting with this prefix are handled; the remainder is the command name, so
     * the prefix followed by "TAP_TO_TALK" runs the "TAP_TO_TALK" case.
     */
    private static final String ACTION_PREFIX = "com.iflytek.cyber.iot.show.core.service.action.";
    private static final String CHANNEL_ID = "engine";
    private static final int NOTIFICATION_ID = 1;

    /**
     * One binder for the service's lifetime, so every bound client gets the same object.
     */
    private final EngineBinder mBinder = new EngineBinder();

    private Engine mEngine;
    private LoggerHandler mLogger;
    private PlaybackControllerHandler mPlaybackController;
    private MediaPlayerHandler mMediaPlayer;
    private SpeakerHandler mSpeaker;
    private AuthProviderHandler mAuthProvider;

    // 导航播报播放器
    private android.media.MediaPlayer mTtsPlayer;

    /**
     * Binder for clients in the same process, which call getService() to reach the running
     * instance directly.
     */
    public class EngineBinder extends Binder {
        public EngineService getService() {
            return EngineService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes foreground before any engine work, so the service holds its foreground notification
        // while the engine is being built.
        startForeground(NOTIFICATION_ID, buildNotification());

        mLogger = new LoggerHandler(this);
        mPlaybackController = new PlaybackControllerHandler(this, mLogger);
        // The playback controller and media player need each other, so the controller is built
        // first and then given the player through setMediaPlayer.
        mMediaPlayer = new MediaPlayerHandler(this, mLogger, mPlaybackController);
        mPlaybackController.setMediaPlayer(mMediaPlayer);
        // The speaker registered below is the one owned by the media player, so volume and mute
        // commands act on the player's speaker.
        mSpeaker = mMediaPlayer.getSpeaker();
        mAuthProvider = new AuthProviderHandler(this);

        mEngine = Engine.create();
        mEngine.registerPlatformInterface(mLogger);
        mEngine.registerPlatformInterface(mPlaybackController);
        mEngine.registerPlatformInterface(mMediaPlayer);
        mEngine.registerPlatformInterface(mSpeaker);
        mEngine.registerPlatformInterface(mAuthProvider);
        mEngine.registerPlatformInterface(new ConnectionStatusHandler(this, mLogger));
        mEngine.registerPlatformInterface(new PlayerInfoHandler(mLogger));
        mEngine.registerPlatformInterface(new CustomNavigationHandler(mLogger));
        // Every handler is registered before start, so the engine starts with all of them in
        // place.
        startEngine();
    }

    private Notification buildNotification() {
        // From Android O a notification needs an existing channel, so the channel is created
        // first; low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.engine_channel_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.engine_notification_title))
                .setContentText(getString(R.string.engine_notification_text))
                .setOngoing(true)
                .build();
    }

    /**
     * 重连期间为1，收到CONNECTED后为2
     */
    private void startEngine() {
        CarApp.from(this).setReconnectState(1);
        mEngine.start();
    }

    private void restartEngine() {
        L.e("重启引擎");
        // The reconnect state is reset to 1 before the stop and start, so
        // ConnectionStatusHandler's next CONNECTED moves it to 2 again.
        CarApp.from(this).setReconnectState(1);
        mEngine.stop();
        mEngine.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system can restart the service with a null intent, so null
        // intents and foreign actions are ignored.
        if (intent != null && intent.getAction() != null
                && intent.getAction().startsWith(ACTION_PREFIX)) {
            handleCommand(intent.getAction().substring(ACTION_PREFIX.length()), intent);
        }
        // The system restarts the service after killing it, without redelivering the last intent.
        return START_STICKY;
    }

    private void handleCommand(String command, Intent intent) {
        L.e("EngineService command:" + command);
        switch (command) {
            case "TAP_TO_TALK":
                // The start tone is played before listening begins.
                CarApp.from(this).getRingManager().play(RingManager.TONE_REC_START);
                mEngine.tapToTalk();
                break;
            case "STOP_TO_TALK":
                // Capture is stopped before the stop tone is played.
                mEngine.stopCapture();
                CarApp.from(this).getRingManager().play(RingManager.TONE_REC_STOP);
                break;
            case "CANCEL_EXTRA_QUESTION":
                mEngine.cancelExtraQuestion();
                break;
            case "WAKEUP_BUSY":
                // A wake-up while busy ends the current capture and opens a new one.
                mEngine.stopCapture();
                mEngine.tapToTalk();
                break;
            case "START_AUDIO_INPUT":
                mEngine.setAudioInputEnabled(true);
                break;
            case "STOP_AUDIO_INPUT":
                mEngine.setAudioInputEnabled(false);
                break;
            case "CHANGE_RECORD_DEVICE":
                // 蓝牙录音走耳机的SCO链路，手机录音关闭SCO
                if ("BLUETOOTH".equals(intent.getStringExtra("content"))) {
                    AudioModeController.changeToPhone(this);
                } else if ("PHONE".equals(intent.getStringExtra("content"))) {
                    AudioModeController.changeToSpeaker(this);
                }
                break;
            case "PLAY_MUSIC":
                mPlaybackController.playButtonPressed();
                break;
            case "PAUSE_MUSIC":
                mPlaybackController.pause();
                break;
            case "NEXT_MUSIC":
                mPlaybackController.nextButtonPressed();
                break;
            case "PREVOIUS_MUSIC":
                mPlaybackController.previousButtonPressed();
                break;
            case "PLAY_PAUSE_MUSIC":
                // Toggles using the shared music state: pause when music is playing, otherwise act
                // as a play press.
                if (MusicStorage.get().isMusicPlaying()) {
                    mPlaybackController.pause();
                } else {
                    mPlaybackController.playButtonPressed();
                }
                break;
            case "VOLUME":
                // If the extra is missing, the volume is set to 0.
                mSpeaker.setVolume(intent.getByteExtra("volume", (byte) 0));
                break;
            case "MUTE":
                // If the extra is missing, the default is the opposite of the current mute, so the
                // command toggles.
                mSpeaker.setMute(intent.getBooleanExtra("mute", !mSpeaker.isMuted()));
                break;
            case "IVS_VOLUME":
                mSpeaker.setMute(false);
                break;
            case "NAVI_TTS":
                speakNaviTts(intent.getStringExtra("content"));
                break;
            case "NAVI_TTS_RELEASE":
                releaseTtsPlayer();
                break;
            case "POST_CONTEXT":
                postContext(CustomContext.getCustomContext(this, false));
                break;
            case "POST_NAVI_CONTEXT":
                postContext(CustomContext.getCustomContext(this,
                        intent.getFloatExtra("zoom", 0), intent.getFloatExtra("max", 0), intent.getFloatExtra("min", 0)));
                break;
            case "CONNECT_IVS":
            // CONNECT_IVS falls through and also restarts the engine.
            case "RESTART_ENGINE":
                restartEngine();
                break;
            case "REFRESH_DEVICE":
            // Both commands re-authorize the engine for the named device. An empty or missing name
            // is ignored.
            case "CHANGE_MUSIC_SOURCE":
                String name = intent.getStringExtra("content");
                if (!TextUtils.isEmpty(name)) {
                    mAuthProvider.reAuth(name);
                }
                break;
            default:
                break;
        }
    }

    private void postContext(String context) {
        // getCustomContext may yield null, and then nothing is sent.
        if (context != null) {
            mEngine.setContext(context);
        }
    }

    /**
     * 合成导航播报文本并播放
     */
    private void speakNaviTts(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Synthesis runs asynchronously, so this method returns before any audio plays. Both
        // failure paths only log.
        CarApp.from(this).createTtsApi().synthesize(text).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    L.e("导航播报合成失败：" + response.code());
                    return;
                }
                try {
                    // A single fixed cache file is overwritten on each prompt.
                    File file = new File(getCacheDir(), "navi_tts.wav");
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    playTts(file);
                } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                    L.e("导航播报播放失败：" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                L.e("导航播报合成失败：" + t.getMessage());
            }
        });
    }

    private void playTts(File file) throws IOException {
        // Only one prompt plays at a time: the previous player is released before the new one is
        // created.
        releaseTtsPlayer();
        mTtsPlayer = new android.media.MediaPlayer();
        mTtsPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mTtsPlayer.setDataSource(file.getAbsolutePath());
        // prepare() is synchronous, so start() directly after it is valid.
        mTtsPlayer.prepare();
        mTtsPlayer.start();
    }

    private void releaseTtsPlayer() {
        if (mTtsPlayer != null) {
            // The player is stopped only while playing. It is then released and nulled, so
            // repeated calls do nothing.
            if (mTtsPlayer.isPlaying()) {
                mTtsPlayer.stop();
            }
            mTtsPlayer.release();
            mTtsPlayer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Shutdown stops the engine, then music, then prompts, and removes the notification last.
        mEngine.stop();
        mMediaPlayer.stop();
        releaseTtsPlayer();
        stopForeground(true);
        super.onDestroy();
    }

    public void addObserver(Observer observer) {
        mLogger.addLogObserver(observer);
    }

    public void deleteObserver(Observer observer) {
        mLogger.deleteLogObserver(observer);
    }

    public void addPlaybackController(PlaybackControllerHandler.PlaybackCallback callback) {
        // Hands the callback to the playback controller's setPlaybackCallback.
        mPlaybackController.setPlaybackCallback(callback);
    }

    public PlaybackControllerHandler getPlaybackController() {
        return mPlaybackController;
    }
}
