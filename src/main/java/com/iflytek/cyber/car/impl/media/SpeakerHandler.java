/*
 * Maps the SDK Speaker onto Android STREAM_MUSIC through VolumeUtils percent helpers. setVolume
 * drops calls made within 10 s of construction or within 1 s of the last accepted call, and raises
 * values below 7 to 7. adjustVolume and getVolume pass straight through, while mute state is
 * cached locally.
 */
package com.iflytek.cyber.car.impl.media;

import android.content.Context;
import android.media.AudioManager;

import cn.iflyos.iace.iflyos.Speaker;

import com.iflytek.cyber.car.util.logger.L;

/**
 * 音量控制，作用于媒体音量（STREAM_MUSIC）
 */
public class SpeakerHandler extends Speaker {

    private Context context;

    // 最后一次操作改音量操作时间
    private long changeTime = 0;

    // 服务创建的时间
    private long createTime;
    
    // 静音状态
    private boolean mIsMuted;

    SpeakerHandler(Context context){
        this.context = context;
        createTime = System.currentTimeMillis();
    }

    @Override
    public boolean setVolume(byte volume) {
        long now = System.currentTimeMillis();
        // 服务创建后10秒内不处理设置音量
        if (System.currentTimeMillis() - createTime < 10000) {
            return false;
        }
        // 设置音量操作，限制最小时间为1s一次，不与上一次设置间隔太短，
        if (now - changeTime < 1000) {
            return false;
        }

        // 记录本次设置音量的时间
        L.e("被调用："+volume);
        changeTime = now;

        // 不能小于7
        if(volume<7){
            volume = 7;
        }
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        VolumeUtils.setStreamVolumePercent(mgr, AudioManager.STREAM_MUSIC,volume);
        return true;
    }

    @Override
    public boolean adjustVolume(byte delta) {
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        L.e("adjustVolume:"+delta);
        VolumeUtils.adjustStreamVolumePercent(mgr, AudioManager.STREAM_MUSIC,delta);
        return true;
    }

    @Override
    public byte getVolume() {
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return (byte) VolumeUtils.getStreamVolumePercent(mgr, AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean setMute(boolean mute) {
        // Records the requested state; isMuted returns this cached value rather than querying
        // AudioManager.
        mIsMuted = mute;
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        VolumeUtils.setStreamMute(mgr, AudioManager.STREAM_MUSIC, mute);
        return true;
    }
    
    @Override
    public boolean isMuted() {
        return mIsMuted;
    }

}
