/*
 * Extends the SDK Logger with two roles: it forwards app messages and JSON cards to listeners, and
 * it reacts to SDK log lines. The post* methods pass text to the base log at a fixed level.
 * postDisplayCard wraps a template into a JSON object, saves the connection status on CarApp for
 * CONNECTION_STATE cards, and notifies any registered observers with a typed LogEntry. logEvent
 * checks each SDK log line for known phrases and calls EngineAction to recover. One of those
 * recoveries depends on the connection state that postDisplayCard saved earlier.
 */
package com.iflytek.cyber.car.impl.logger;

import android.content.Context;
import android.util.Log;

import cn.iflyos.iace.logger.Logger;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.observer.auth.ConnectionData;
import com.iflytek.cyber.car.util.logger.L;

import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For self-defined logger handler
 */
public class LoggerHandler extends Logger {
    /**
     * Written as the "source" of every card that postDisplayCard builds, and used as the Android
     * log tag when building that JSON fails.
     */
    private static final String sClientSourceTag = "CLI";

    /**
     * Type codes carried in each LogEntry. Within this class, only TEXT_LOG, CONNECTION_STATE and
     * RECORD_VOLUME are read; the other codes are passed through to observers unchanged.
     */
    public static final Integer TEXT_LOG = 0;           // 文本日志
    public static final Integer AUTH_STATE = 1;         // 登陆状态日志
    public static final Integer WEATHER_TEMPLATE = 4;   // 天气日志
    public static final Integer RENDER_PLAYER_INFO = 7; // 播放器更新日志
    public static final Integer AUTH_LOG = 11;          // 授权结果输出日志
    public static final Integer IAT_LOG = 12;           // 语音识别日志
    public static final Integer RECORD_VOLUME = 13;     // 录音音量
    public static final Integer DIALOG_STATE = 14;      // 对话状态
    public static final Integer CONNECTION_STATE = 16;      // 连接状态
    public static final Integer CUSTOM_TEMPLATE = 17;       // 自定义template
    public static final Integer CUSTOM_ACTION = 18;         // 自定义Action
    public static final Integer CUSTOM_PHONE = 19;          // 自定义phone
    public static final Integer CUSTOM_PERMISSION = 20;     // 自定义permission
    public static final Integer CUSTOM_NAVIGATION = 21;     // 自定义navigation
    public static final Integer CUSTOM_MAP = 22;            // 自定义map
    public static final Integer CUSTOM_SYSTEM = 23;         // 自定义system
    public static final Integer IVS_RECONNECT = 24;         // 重新建立连接
    
    /**
     * Stays null until the first addLogObserver call, and postDisplayCard skips notification while
     * it is null.
     */
    private LoggerObservable mObservable = null;
    /**
     * Needed to reach CarApp state and passed to every EngineAction call.
     */
    private Context context;

    public LoggerHandler(Context context) {
        this.context = context;
    }

    public void postVerbose(String tag, String text) {
        log(Logger.Level.VERBOSE, tag, text);
    }

    public void postInfo(String tag, String text) {
        log(Logger.Level.INFO, tag, text);
    }

    public void postWarn(String tag, String text) {
        log(Logger.Level.WARN, tag, text);
    }

    public void postError(String tag, String text) {
        log(Logger.Level.ERROR, tag, text);
    }

    /**
     * Only the throwable's message is logged, not its stack trace.
     */
    public void postError(String tag, Throwable t) {
        log(Logger.Level.ERROR, tag, t.getMessage());
    }

    /**
     * 推送自定义日志
     *
     */
    public void postDisplayCard(JSONObject template, Integer logType) {
        // Builds {"template": template, "source": "CLI", "level": INFO}. If a put fails, the error
        // is logged and the partly filled object is still used below.
        JSONObject json = new JSONObject();
        try {
            json.put("template", template);
            json.put("source", sClientSourceTag);
            json.put("level", Logger.Level.INFO.toString());
        } catch (JSONException e) {
            Log.e(sClientSourceTag, "Error: ", e);
        }

        // 保存连接状态
        if(logType.intValue() == CONNECTION_STATE){
            // Round-trips through a string so Gson can map the card into ConnectionData. The
            // status stored here is what logEvent later compares with "CONNECTED".
            ConnectionData connectionData = (new Gson()).fromJson(json.toString(),ConnectionData.class);
            CarApp.from(this.context).setState(connectionData.getTemplate().getStatus());
        }

        // Observable notifies synchronously, so observers run on the caller's thread before this
        // method returns.
        if (mObservable != null) {
            mObservable.log(json, logType);
        }

        // RECORD_VOLUME cards skip this line; every other type is handed to L.e together with its
        // type and JSON.
        if(logType!=RECORD_VOLUME){
            L.e("logType:"+logType+" json:"+json);
        }
    }

    /**
     * 添加通知
     *
     */
    public void addLogObserver(Observer observer) {
        // Created on first use, so all later observers share this one instance.
        if (mObservable == null) {
            mObservable = new LoggerObservable();
        }
        mObservable.addObserver(observer);
    }

    /**
     * Requires an earlier addLogObserver call, because mObservable is only created there.
     */
    public void deleteLogObserver(Observer observer) {
        mObservable.deleteObserver(observer);
    }

    /**
     * Decodes each SDK payload as UTF-8 and matches it by substring. The checks are independent
     * ifs, so one line can trigger several actions, and the base result is always returned. For
     * example, a line containing "INTERNAL_SERVICE_EXCEPTION" also contains "EXCEPTION", so it
     * calls wakeupBusy once.
     */
    @Override
    public boolean logEvent(Level level, long time, String tag, byte[] payload) {
        /** SDK日志输出的输出监听 **/
        String msg = new String(payload, StandardCharsets.UTF_8);

        /** 过滤掉包含指定关键字的日志输出 **/
        if (!msg.contains("readerTimeOut") && !msg.contains("LibcurlUtils")) {
            // Lines containing readerTimeOut or LibcurlUtils are only kept out of this output;
            // they still go through the checks below and reach super.
            L.e("ivsLogEvent "+tag +" "+ msg);
        }

        /** 重连服务器 **/
        if(msg.contains("ConfigurationNode:initializeFailed:reason=alreadyInitialized")){
                // Restarts only when the state saved by postDisplayCard is anything other than
                // "CONNECTED".
                L.e("服务器未连接，需要进行重连:"+(!CarApp.from(this.context).getState().equals("CONNECTED")));
                if(!CarApp.from(this.context).getState().equals("CONNECTED")){
                // 判断是否已经连接，断开后，重连情况
                EngineAction.restartIvs(context);
                }
        }

        /** 忙碌或异常时的唤醒处理 **/
        if(msg.contains("Barge-in is not permitted while busy")
            || msg.contains("memory overrun by writer")
            || msg.contains("INTERNAL_SERVICE_EXCEPTION")
            || msg.contains("EXCEPTION")){
            // Any upper-case "EXCEPTION" in the line triggers this, not only the exact phrases
            // listed.
            EngineAction.wakeupBusy(context);
        }

        /** 下一曲无内容时进行提示 **/
        if(msg.contains("ButtonPressed=NEXT,error=SUCCESS_NO_CONTENT")){
            EngineAction.sendNaviTts(context,"当前播放列表已无更多资源");
        }

        /** open状态 停止卡住的应用逻辑 **/
        if(msg.contains("onTapToTalk:reason=alreadyRecognizing")){
            // 重置
            EngineAction.stopToTalk(context);
            // Called after stopToTalk, so the toggle acts on a stopped session.
            EngineAction.toggleToTalk(context);
        }

        /** 资源释放，恢复音频播放 **/
        if(msg.contains("executeOnFocusChangedFailed:reason=resumeFailed")){
            EngineAction.playSong(this.context);
        }

        // Defers to the base class so its own handling still runs after the checks above.
        return super.logEvent(level, time, tag, payload);
    }

    /**
     * Each overload calls setChanged first because Observable ignores notifyObservers while its
     * changed flag is clear. Only the typed overload is called here; log(JSONObject) tags the
     * entry as TEXT_LOG, and log(String) sends the raw string.
     */
    class LoggerObservable extends Observable {
        public void log(String text) {
            setChanged();
            notifyObservers(text);
        }

        public void log(JSONObject json) {
            setChanged();
            notifyObservers(new LogEntry(TEXT_LOG, json));
        }

        public void log(JSONObject json, Integer logType) {
            setChanged();
            notifyObservers(new LogEntry(logType, json));
        }
    }
}
