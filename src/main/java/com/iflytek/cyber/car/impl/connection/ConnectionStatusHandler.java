/*
 * Receives connection changes from the engine, which EngineService registers it with. Each status
 * is forwarded to the logger as a card. It works with the state 1 that EngineService sets when
 * starting or restarting the engine.
 */
package com.iflytek.cyber.car.impl.connection;

import android.content.Context;

import cn.iflyos.iace.iflyos.ConnectionStatusListener;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the engine's connection status into a CONNECTION_STATE card {"status": ...}. Once
 * CONNECTED arrives the reconnect is over (reconnect state 2).
 */
public class ConnectionStatusHandler extends ConnectionStatusListener {
    private final Context mContext;
    private final LoggerHandler mLogger;

    public ConnectionStatusHandler(Context context, LoggerHandler logger) {
        mContext = context;
        mLogger = logger;
    }

    @Override
    public void connectionStatusChanged(ConnectionStatus status) {
        L.e("连接状态：" + status);
        if (status == ConnectionStatus.CONNECTED) {
            CarApp.from(mContext).setReconnectState(2);
        }
        try {
            JSONObject template = new JSONObject();
            template.put("status", status.name());
            mLogger.postDisplayCard(template, LoggerHandler.CONNECTION_STATE);
        } catch (JSONException e) {
            L.e(e.getMessage());
        }
    }
}
