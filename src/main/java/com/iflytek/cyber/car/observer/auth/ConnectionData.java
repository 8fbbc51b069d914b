package com.iflytek.cyber.car.observer.auth;

/**
 * Gson model of a CONNECTION_STATE card: {"template": {"status": ...}, "source": ..., "level": ...}.
 */
public class ConnectionData {
    private Template template;

    public Template getTemplate() {
        return template;
    }

    public static class Template {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
