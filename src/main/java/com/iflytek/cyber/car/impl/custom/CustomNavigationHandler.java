package com.iflytek.cyber.car.impl.custom;

import android.text.TextUtils;

import cn.iflyos.iace.iflyos.CustomDirective;

import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a custom navigation directive into a CUSTOM_NAVIGATION card: the directive's payload with
 * "type": {"name": directive name} added, which NavigationObserver reads.
 */
public class CustomNavigationHandler extends CustomDirective {
    private final LoggerHandler mLogger;

    public CustomNavigationHandler(LoggerHandler logger) {
        mLogger = logger;
    }

    @Override
    public void handleDirective(String name, String payload) {
        try {
            JSONObject template = TextUtils.isEmpty(payload) ? new JSONObject() : new JSONObject(payload);
            JSONObject type = new JSONObject();
            type.put("name", name);
            template.put("type", type);
            mLogger.postDisplayCard(template, LoggerHandler.CUSTOM_NAVIGATION);
        } catch (JSONException e) {
            L.e("导航指令解析失败：" + e.getMessage());
        }
    }
}
