/*
 * Feeds log lines into LoggerHandler and reads back, in order, the service intents it starts.
 * Matching messages start named commands; the reconnect rule also depends on the app's state. A
 * line that matches no rule starts nothing.
 */
package com.iflytek.cyber.car.impl.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.iflytek.cyber.car.CarApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next started service from the shadow's queue and returns the part of its action
     * after the last dot, or null if none is queued. Each call uses up one intent, so calls must
     * follow the order the handler started them.
     */
    private String nextCommand() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
    }

    /**
     * Puts the app state set by the test back to the empty string after each test.
     */
    @After
    public void tearDown() {
        CarApp.from(app).setState("");
    }

    @Test
    public void logEventStartsTheCommandsItsRulesName() {
        LoggerHandler logger = new LoggerHandler(app);
        String initFailed = "ConfigurationNode:initializeFailed:reason=alreadyInitialized";

        // reconnect only while not CONNECTED
        CarApp.from(app).setState("CONNECTED");
        logger.postInfo("IVS", initFailed);
        // While CONNECTED the failed-init line starts no service.
        assertNull(nextCommand());
        CarApp.from(app).setState("DISCONNECTED");
        logger.postInfo("IVS", initFailed);
        // The same line after DISCONNECTED starts the reconnect command.
        assertEquals("CONNECT_IVS", nextCommand());

        logger.postError("IVS", "Barge-in is not permitted while busy");
        assertEquals("WAKEUP_BUSY", nextCommand());

        logger.postInfo("IVS", "ButtonPressed=NEXT,error=SUCCESS_NO_CONTENT");
        // This message starts a speech service rather than a command, so the raw intent is read to
        // check its full action and its "content" extra.
        Intent tts = shadowOf(app).getNextStartedService();
        assertEquals("当前播放列表已无更多资源", tts.getStringExtra("content"));
        assertEquals("com.iflytek.cyber.iot.show.core.service.action.NAVI_TTS", tts.getAction());

        logger.postWarn("IVS", "onTapToTalk:reason=alreadyRecognizing");
        // One warning starts two services: first the stop, then the new tap to talk.
        assertEquals("STOP_TO_TALK", nextCommand());
        assertEquals("TAP_TO_TALK", nextCommand());

        logger.postInfo("IVS", "executeOnFocusChangedFailed:reason=resumeFailed");
        assertEquals("PLAY_MUSIC", nextCommand());

        logger.postVerbose("IVS", "readerTimeOut");
        // An unmatched verbose line leaves the queue empty.
        assertNull(nextCommand());
    }
}
