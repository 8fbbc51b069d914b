package com.iflytek.cyber.car.observer.custom.template.post;

import android.content.Context;

import com.iflytek.cyber.car.core.EngineAction;

/**
 * Voice session requests that don't belong to one directive.
 */
public class SpecialPost {

    /**
     * Ends the current voice session: the pending follow-up question is dropped.
     */
    public static void endSession(Context context) {
        EngineAction.cancelExtraQuestion(context);
    }
}
