package com.iflytek.cyber.car.ui.activity;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;

/**
 * A screen that the headset's wake-up key can talk to while it is in front.
 */
public class VoiceBaseActivity extends BaseActivity {

    /**
     * The headset asked for the assistant: play the wake-up tone and start listening.
     */
    public void onWakeUpByDevice() {
        CarApp.from(this).getToneManager().play();
        EngineAction.toggleToTalk(this);
    }
}
