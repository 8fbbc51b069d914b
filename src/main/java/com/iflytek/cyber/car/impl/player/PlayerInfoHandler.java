/*
 * Handles the engine's player-info callback by parsing the same payload twice: with org.json for
 * the display card, and with Gson into a PlayerViewContent for MusicStorage.
 */
package com.iflytek.cyber.car.impl.player;

import cn.iflyos.iace.iflyos.PlayerInfo;

import com.google.gson.Gson;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.iot.show.core.model.PlayerViewContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the track the engine reports as MusicStorage's current content and posts a
 * RENDER_PLAYER_INFO card with it.
 */
public class PlayerInfoHandler extends PlayerInfo {
    private final LoggerHandler mLogger;

    public PlayerInfoHandler(LoggerHandler logger) {
        mLogger = logger;
    }

    @Override
    public void renderPlayerInfo(String payload) {
        try {
            // Parsing with JSONObject first means that a payload which is not a JSON object is
            // only logged, and is neither stored nor posted.
            JSONObject template = new JSONObject(payload);
            MusicStorage.get().setCurrentContent(new Gson().fromJson(payload, PlayerViewContent.class));
            mLogger.postDisplayCard(template, LoggerHandler.RENDER_PLAYER_INFO);
        } catch (JSONException e) {
            L.e("播放信息解析失败：" + e.getMessage());
        }
    }
}
