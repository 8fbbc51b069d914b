/*
 * Watches a logger Observable for connection-state entries meant for one activity, records each
 * reported status on the application object, and calls the listener when the status is CONNECTED.
 * Entries for other activities, non-LogEntry arguments and other entry types are ignored.
 */
package com.iflytek.cyber.car.observer.auth;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class ConnectionObserver implements Observer {
    /**
     * Compared with equals, so the match is exact and case-sensitive.
     */
    public final static String STATE_OK = "CONNECTED";
    private Context context;
    private ConnectionListener listener;

    public ConnectionObserver(Context context,
                              ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (CarApp.from(context).getCurrentActivity() != context) {
            // obviously not from the Activity so not something to be processed
            return;
        }
        if (!(arg instanceof LogEntry)) {
            return;
        }
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() != LoggerHandler.CONNECTION_STATE) {
            return;
        }

        L.e("update " + entry.getJSON().toString());
        ConnectionData data = new Gson().fromJson(entry.getJSON().toString(), ConnectionData.class);
        // Every parsed status is stored, not only CONNECTED, so the application object also holds
        // states other than connected.
        CarApp.from(context).setState(data.getTemplate().getStatus());
        if (data.getTemplate().getStatus().equals(STATE_OK)) {
            listener.connected();
        }
    }

    public interface ConnectionListener {
        void connected();
    }
}
