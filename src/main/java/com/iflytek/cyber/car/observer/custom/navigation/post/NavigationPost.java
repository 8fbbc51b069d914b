package com.iflytek.cyber.car.observer.custom.navigation.post;

import android.content.Context;

import com.iflytek.cyber.car.core.EngineAction;

/**
 * Spoken replies of the navigation directives.
 */
public class NavigationPost {

    public static void sendSpeech(Context context, String text) {
        EngineAction.sendNaviTts(context, text);
    }
}
