package com.iflytek.cyber.car.impl.logger;

import org.json.JSONObject;

/**
 * One card handed to the log observers: its type (a LoggerHandler constant) and its JSON.
 */
public class LogEntry {
    private final int type;
    private final JSONObject json;

    public LogEntry(int type, JSONObject json) {
        this.type = type;
        this.json = json;
    }

    public int getType() {
        return type;
    }

    public JSONObject getJSON() {
        return json;
    }
}
