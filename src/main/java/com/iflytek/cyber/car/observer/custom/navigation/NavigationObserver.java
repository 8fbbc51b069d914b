/*
 * Receives navigation commands from a logger Observable and either handles them here or forwards
 * them to the listener. Only LogEntry arguments of the custom-navigation type reach the parser,
 * and only while the observer's context is the current activity. The template type name picks the
 * branch: start, stop, overview, UI mode and strategy go to the listener, while mute, speed,
 * time-left, distance and digital-mode settings are handled here through the navigation
 * controller, preferences and spoken replies. A start within five seconds of the previous accepted
 * start is dropped.
 */
package com.iflytek.cyber.car.observer.custom.navigation;

import android.content.Context;

import com.amap.api.navi.model.NaviInfo;
import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.device.phone.SystemUtils;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.navi.NaviUtils;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.observer.custom.CustomModel;
import com.iflytek.cyber.car.observer.custom.navigation.post.NavigationPost;
import com.iflytek.cyber.car.observer.custom.template.post.SpecialPost;
import com.iflytek.cyber.car.ui.activity.RealNavigationActivity;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class NavigationObserver implements Observer {
    private Context context;
    private OnNavigationListener listener;

    /**
     * Time in milliseconds of the last accepted StartNavigation; starting at 0 lets the first
     * start pass.
     */
    private long lastStartTime = 0;

    public NavigationObserver(Context context, OnNavigationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (CarApp.from(context).getCurrentActivity() != context) {
            // obviously not from here
            return;
        }
        if (!(arg instanceof LogEntry)) {
            return;
        }
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() != LoggerHandler.CUSTOM_NAVIGATION) {
            return;
        }
        L.e(entry.getJSON().toString());
        CustomModel customModel = new Gson().fromJson(entry.getJSON().toString(), CustomModel.class);
        if ("StartNavigation".equals(customModel.getTemplate().getType().getName())) {
            long currentTime = System.currentTimeMillis();
            // The window counts from the last accepted start, because a dropped one leaves the
            // time unchanged: accepted at 10000, dropped at 13000, accepted again at 15000.
            if (currentTime - lastStartTime < 5_000) {
                // 避免5s内重复启动两次
                return;
            } else {
                lastStartTime = currentTime;
            }
            // The app is brought to the front and the current session ended before the listener
            // starts navigating.
            SystemUtils.setTopApp(context);
            SpecialPost.endSession(context);
            StartNavigationData startNavigationData = new Gson().fromJson(customModel.getTemplate().toString(), StartNavigationData.class);
            // The last entry in positions is taken as the destination.
            listener.startNavigation(startNavigationData.getPositions().get(startNavigationData.getPositions().size() - 1), startNavigationData.getToken());
        } else if ("StopNavigation".equals(customModel.getTemplate().getType().getName())) {
            StopNavigationData stopNavigationData = new Gson().fromJson(customModel.getTemplate().toString(), StopNavigationData.class);
            listener.stopNavigation(stopNavigationData.getToken());
        } else if ("SetMute".equals(customModel.getTemplate().getType().getName())) {
            SetMuteData setMuteData = new Gson().fromJson(customModel.getTemplate().toString(), SetMuteData.class);
            // Reporting is the inverse of the mute flag: mute true turns voice reports off.
            RealNaviController.get().setReport(!setMuteData.getMute());
            EngineAction.ivsVolumeResume(context);// 恢复多媒体音量

        } else if ("QuerySpeed".equals(customModel.getTemplate().getType().getName())) {
            // The speed value is appended as is, with no unit.
            NavigationPost.sendSpeech(context, "当前车速" + RealNaviController.get().getCurrentSpeed());
        } else if ("EnableDigital".equals(customModel.getTemplate().getType().getName())) {
            SetDigitalData data = new Gson().fromJson(customModel.getTemplate().toString(), SetDigitalData.class);
            // Only stored here; nothing in this branch applies the setting at once.
            PreferenceManager.putBoolean(context, "electronic_eye", data.getEnable());

        } else if ("QueryTimeLeft".equals(customModel.getTemplate().getType().getName())) {
            // Time left is only answered while the navigation screen is in front; otherwise the
            // reply says navigation is not running.
            if (CarApp.from(context).getCurrentActivity() instanceof RealNavigationActivity) {
                NaviInfo naviInfo = RealNaviController.get().getCurrentInfo();
                // All spaces are stripped from the formatted time so it joins the Chinese sentence
                // without gaps.
                NavigationPost.sendSpeech(context, "还有" + NaviUtils.formatTime(naviInfo.getPathRetainTime()).replaceAll(" ", "") + "到达目的地");
            } else {
                NavigationPost.sendSpeech(context, "当前不在导航状态中");
            }
        } else if ("QueryDistance".equals(customModel.getTemplate().getType().getName())) {
            if (CarApp.from(context).getCurrentActivity() instanceof RealNavigationActivity) {
                NaviInfo naviInfo = RealNaviController.get().getCurrentInfo();
                NavigationPost.sendSpeech(context, "还有" + NaviUtils.formatLength(context, naviInfo.getPathRetainDistance()).replaceAll(" ", "") + "到达目的地");
            } else {
                NavigationPost.sendSpeech(context, "当前不在导航状态中");
            }
        } else if ("AllView".equals(customModel.getTemplate().getType().getName())) {
            // The remaining commands pass straight to the listener, parsing the mode or strategy
            // string where needed.
            listener.setAllView();
        } else if ("UiMode".equals(customModel.getTemplate().getType().getName())) {
            UiModeData uiModeData = new Gson().fromJson(customModel.getTemplate().toString(), UiModeData.class);
            listener.setUiMode(uiModeData.mode);
        } else if ("Strategy".equals(customModel.getTemplate().getType().getName())) {
            StrategyData strategyData = new Gson().fromJson(customModel.getTemplate().toString(), StrategyData.class);
            listener.setStrategy(strategyData.strategy);
        }
    }

    /**
     * Receives the commands that need the screen's map or navigation session; every call comes
     * from update, on whatever thread notifies the observer.
     */
    public interface OnNavigationListener {
        void startNavigation(PoiResult poiResult, String token);

        void stopNavigation(String token);

        void setAllView();

        void setUiMode(String mode);

        void setStrategy(String strategy);
    }
}
