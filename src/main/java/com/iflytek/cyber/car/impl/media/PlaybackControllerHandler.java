/*
 * Extends the SDK PlaybackController with audio focus, progress updates and listener callbacks.
 * start requests STREAM_MUSIC focus, starts a progress loop on ProgressHandler and posts PLAYING
 * to each callback on the main thread; stop posts STOPPED and ends that loop. afChangeListener
 * pauses playback on a transient focus loss and resumes it on regain, using playState as the
 * marker; on a permanent loss it pauses and releases focus. Previous and next each schedule a
 * 4-second check that presses play if nothing is playing. setMediaPlayer must be called before
 * pause, the previous/next timers and the volume methods, since they all call into mMediaPlayer.
 */
package com.iflytek.cyber.car.impl.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.iflyos.iace.iflyos.MediaPlayer;
import cn.iflyos.iace.iflyos.PlaybackController;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackControllerHandler extends PlaybackController {
    private static final String sTag = "PlaybackController";

    /**
     * Message code for the self-rescheduling progress loop in ProgressHandler.
     */
    private static final int SHOW_PROGRESS = 0;

    /**
     * STATE_PHONE marks that a transient focus loss caused the pause, so only in that state does a
     * regained focus resume playback.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PHONE = 1;

    private final Context mContext;
    private final LoggerHandler mLogger;
    private MediaPlayerHandler mMediaPlayer;

    /**
     * Plain ArrayList that callers change through set/removePlaybackCallback. It is iterated in
     * main-thread runnables and in ProgressHandler.
     */
    private List<PlaybackCallback> playbackCallbacks;
    public int playState = STATE_NORMAL;
    
    private Handler mUIHandler;
    /**
     * Bound to the Looper of the thread that constructs this controller, because Handler's
     * no-argument constructor takes the current thread's Looper.
     */
    private final ProgressHandler mProgressHandler;
    
    private final StringBuilder mStringBuilder;
    private final Formatter mFormatter;

    public PlaybackControllerHandler(Context context, LoggerHandler logger) {
        playbackCallbacks = new ArrayList<>();
        this.mContext = context;
        this.mLogger = logger;

        // Uses the main Looper so state callbacks always reach listeners on the UI thread.
        mUIHandler = new Handler(Looper.getMainLooper());
        mProgressHandler = new ProgressHandler(this);

        mStringBuilder = new StringBuilder();
        mFormatter = new Formatter(mStringBuilder, Locale.US);
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.playbackCallbacks.add(callback);
    }

    public void removePlaybackCallback(PlaybackCallback callback) {
        this.playbackCallbacks.remove(callback);
    }

    @Override
    public void playButtonPressed() {
        super.playButtonPressed();
        mLogger.postVerbose(sTag, "Calling playButtonPressed()");
    }

    @Override
    public void pauseButtonPressed() {
        super.pauseButtonPressed();
        // When CarApp's saved connection state is not "CONNECTED", this also calls localStop on
        // the media player.
        if(!CarApp.from(this.mContext).getState().equals("CONNECTED")){
            mMediaPlayer.localStop();
        }
        mLogger.postVerbose(sTag, "Calling pauseButtonPressed()");
    }

    /**
     * Unlike pauseButtonPressed alone, this also releases focus, so afChangeListener stops
     * receiving changes until requestFocus runs again.
     */
    public void pause() {
        pauseButtonPressed();
        abandonFocus();
    }

    @Override
    public void previousButtonPressed() {
        super.previousButtonPressed();
        // 4秒后判断，是否播放中，否的话，则调用一次播放
        Timer timer = new Timer();
        TimerTask task = new TimerTask( ) {
            @Override
            public void run() {
                if ( !mMediaPlayer.isPlaying() ) {
                    PlaybackControllerHandler.super.playButtonPressed();
                }
                timer.cancel();
            }
        };
        timer.schedule( task , 4000 );
        mLogger.postVerbose(sTag, "Calling previousButtonPressed()");
    }

    @Override
    public void nextButtonPressed() {
        super.nextButtonPressed();
        // 4秒后判断，是否播放中，否的话，则调用一次播放
        Timer timer = new Timer();
        // Same 4-second play fallback as previousButtonPressed, with its own Timer.
        TimerTask task = new TimerTask( ) {
            @Override
            public void run() {
                if ( !mMediaPlayer.isPlaying() ) {
                    PlaybackControllerHandler.super.playButtonPressed();
                }
                timer.cancel();
            }
        };
        timer.schedule( task , 4000 );
        mLogger.postVerbose(sTag, "Calling nextButtonPressed()");
    }

    public void setMediaPlayer(MediaPlayerHandler mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public MediaPlayerHandler getMediaPlayer() {
        return mMediaPlayer;
    }

    public void start() {
        requestFocus();
        // Sends the first tick at once; handleMessage keeps rescheduling only while the player
        // reports playing.
        mProgressHandler.sendEmptyMessage(SHOW_PROGRESS);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaybackCallback callback : playbackCallbacks) {
                    callback.onPlaybackStateChanged(MediaPlayer.MediaState.PLAYING);
                }
            }
        });
    }

    public void stop() {
        // With no player set, listeners get no STOPPED and any pending progress tick is left in
        // place.
        if (mMediaPlayer == null) {
            return;
        }
        mUIHandler.post(() -> {
                for (PlaybackCallback callback : playbackCallbacks) {
                    callback.onPlaybackStateChanged(MediaPlayer.MediaState.STOPPED);
                }
                // Removing ticks inside the posted runnable ends the loop only after STOPPED has
                // been delivered.
                mProgressHandler.removeMessages(SHOW_PROGRESS);
            });
    }

    /**
     * Returns 0 while no player is set.
     */
    private long getCurrentPosition() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getPosition();
    }

    private static class ProgressHandler extends Handler {
        /**
         * Queued messages hold the handler, and the handler holds the controller only weakly.
         */
        private final WeakReference<PlaybackControllerHandler> mController;

        ProgressHandler(PlaybackControllerHandler controller) {
            mController = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackControllerHandler controller = mController.get();
            if (msg.what == SHOW_PROGRESS) {
                long pos = controller.getCurrentPosition();
                if (controller.getMediaPlayer() != null && controller.getMediaPlayer().isPlaying()) {
                    for (PlaybackCallback callback : controller.playbackCallbacks) {
                        callback.onPositionUpdated(pos);
                    }
                    msg = obtainMessage(SHOW_PROGRESS);
                    // Aligns ticks to whole seconds of playback: at pos 2350 ms the delay is 1000
                    // − 350 = 650 ms, so the next tick lands near 3000 ms. When the player is not
                    // playing, nothing is re-sent and the loop ends until start runs again.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
            }
        }
    }

    /**
     * 获取媒体播放器音量
     *
     */
    public void getVolume() {
        // Returns nothing; it only passes the player's volume to L.e.
        L.e(mMediaPlayer.getVolume());
    }

    /**
     * 设置媒体播放器音量
     */
    public void setVolume(float value) {
        mMediaPlayer.setVolume(value);
    }

    /**
     * 播放状态及播放进度回调
     *
     */
    public interface PlaybackCallback {
        void onPositionUpdated(final long position);

        void onPlaybackStateChanged(MediaPlayer.MediaState mediaState);
    }

    /**
     * The OnAudioFocusChangeListener is used to handle audio focus interruptions from other apps.
     * 其他音频播放打断(如：来电铃声打断，那么需要再这里进行集中判断)
     * 
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Other focus changes, such as a transient loss with ducking, match no branch and are
        // ignored.
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 暂停播放
                playState = PlaybackControllerHandler.STATE_PHONE;
                pauseButtonPressed();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // A gain after a permanent loss, or with no earlier transient loss, leaves
                // playback alone because playState is STATE_NORMAL.
                if (playState ==  PlaybackControllerHandler.STATE_PHONE) {
                    // 恢复播放
                    playState =  PlaybackControllerHandler.STATE_NORMAL;
                    playButtonPressed();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Stop playback
                // 丢弃焦点，并停止播放
                pauseButtonPressed();
                abandonFocus();
            }
        }
    };

    /**
     * 请求音频焦点
     *
     */
    public boolean requestFocus() {
        L.e("AUDIOFOCUS 音乐，请求获取焦点");
        AudioManager am = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        if (null != afChangeListener){
            // Request audio focus for playback
            int result = am.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            // Returns true only when the system grants focus; start does not read this result.
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        }
        return false;
    }

    /**
     * 释放音频焦点
     *
     */
    public boolean abandonFocus() {
        L.e("AUDIOFOCUS 音乐，放弃焦点");
        AudioManager am = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        if (null != afChangeListener){
            // Abandon audio focus when playback complete
            int result = am.abandonAudioFocus(afChangeListener);

            // abandonAudioFocus reports AUDIOFOCUS_REQUEST_GRANTED on success, so the same
            // constant is checked here.
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        }
        return false;
    }
}
