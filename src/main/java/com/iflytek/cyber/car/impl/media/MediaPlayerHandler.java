/*
 * Drives one android.media.MediaPlayer for the engine and reports playback start and stop to the
 * playback controller. prepare resets the player and starts asynchronous preparation. A play that
 * arrives before preparation finishes only sets mPlayWhenReady, and the prepared listener then
 * calls play again. mPrepared gates position, duration, seeking and the player's own stop. stop,
 * pause, completion and errors all end in mPlaybackController.stop(), and only a play on a
 * prepared player calls its start.
 */
package com.iflytek.cyber.car.impl.media;

import android.content.Context;
import android.media.AudioManager;

import cn.iflyos.iace.iflyos.MediaPlayer;

import com.iflytek.cyber.car.impl.logger.LoggerHandler;

import java.io.IOException;

/**
 * Plays the URL the engine hands it with android.media.MediaPlayer, and tells the playback
 * controller when playback starts (start) and when it stops, pauses or ends (stop).
 */
public class MediaPlayerHandler extends MediaPlayer {
    private static final String sTag = "MediaPlayer";

    private final LoggerHandler mLogger;
    private final PlaybackControllerHandler mPlaybackController;
    private final SpeakerHandler mSpeaker;
    private final android.media.MediaPlayer mPlayer;

    // 已准备好，可取进度与时长
    private boolean mPrepared = false;
    // 准备完成后立即播放
    private boolean mPlayWhenReady = false;
    private float mVolume = 1.0f;

    public MediaPlayerHandler(Context context, LoggerHandler logger, PlaybackControllerHandler playbackController) {
        mLogger = logger;
        mPlaybackController = playbackController;
        mSpeaker = new SpeakerHandler(context);
        mPlayer = new android.media.MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The flag is set before play() so that the nested call takes the start branch instead of
        // queuing again.
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mPlayWhenReady) {
                mPlayWhenReady = false;
                play();
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            mLogger.postVerbose(sTag, "playback finished");
            mPlaybackController.stop();
        });
        // Returning true marks the error as handled, so the completion listener is not also
        // called. Clearing mPrepared keeps later calls off the failed player until the next
        // prepare.
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mLogger.postError(sTag, "playback error:" + what + " " + extra);
            mPrepared = false;
            mPlaybackController.stop();
            return true;
        });
    }

    public SpeakerHandler getSpeaker() {
        return mSpeaker;
    }

    @Override
    public boolean prepare(String url) {
        mLogger.postVerbose(sTag, "prepare:" + url);
        // Both flags are cleared, so a play queued for the previous URL does not start this one;
        // only a play that comes after this prepare is honoured.
        mPrepared = false;
        mPlayWhenReady = false;
        try {
            mPlayer.reset();
            mPlayer.setDataSource(url);
            // True only means preparation has started; a bad stream is reported later through the
            // error listener.
            mPlayer.prepareAsync();
            return true;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            mLogger.postError(sTag, e);
            return false;
        }
    }

    @Override
    public boolean play() {
        if (!mPrepared) {
            mPlayWhenReady = true;
            return true;
        }
        mPlayer.start();
        mPlaybackController.start();
        return true;
    }

    @Override
    public boolean stop() {
        mPlayWhenReady = false;
        // After stopping, mPrepared is false, so a later play only queues until the next prepare
        // completes.
        if (mPrepared) {
            mPlayer.stop();
            mPrepared = false;
        }
        mPlaybackController.stop();
        return true;
    }

    @Override
    public boolean pause() {
        mPlayWhenReady = false;
        // mPrepared stays true, so resume (play) starts again from the paused position.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mPlaybackController.stop();
        return true;
    }

    @Override
    public boolean resume() {
        return play();
    }

    /**
     * 未连接时本地停止播放
     */
    public void localStop() {
        stop();
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public long getPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // getDuration gives -1 when no duration is available, for example for live streams; that
        // is reported as 0.
        return mPrepared ? Math.max(0, mPlayer.getDuration()) : 0;
    }

    @Override
    public boolean setPosition(long position) {
        if (!mPrepared) {
            return false;
        }
        mPlayer.seekTo((int) position);
        return true;
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        // The value is cached because it is not read back from the player; both channels get the
        // same gain.
        mVolume = volume;
        mPlayer.setVolume(volume, volume);
    }
}
