package cn.iflyos.iace.logger;

import cn.iflyos.iace.core.PlatformInterface;

import java.nio.charset.StandardCharsets;

/**
 * Plain stand-in for the voice engine SDK's logger handler: log(...) hands the message on to
 * logEvent(...), which subclasses override.
 */
public class Logger extends PlatformInterface {

    public enum Level {
        VERBOSE, INFO, WARN, ERROR
    }

    public void log(Level level, String tag, String message) {
        logEvent(level, System.currentTimeMillis(), tag, String.valueOf(message).getBytes(StandardCharsets.UTF_8));
    }

    public boolean logEvent(Level level, long time, String tag, byte[] payload) {
        return true;
    }
}
