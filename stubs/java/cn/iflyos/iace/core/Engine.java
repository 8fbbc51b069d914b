package cn.iflyos.iace.core;

import android.text.TextUtils;

import cn.iflyos.iace.iflyos.AuthProvider;
import cn.iflyos.iace.iflyos.ConnectionStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the voice engine object of the voice engine SDK. It talks to no cloud and does
 * no recognition: it calls back the registered handlers. Once started with a token (from the
 * registered AuthProvider) it reports CONNECTED; stopping it reports DISCONNECTED.
 */
public class Engine {
    private final List<PlatformInterface> mInterfaces = new ArrayList<>();
    private boolean mStarted = false;
    private boolean mAudioInputEnabled = true;

    public static Engine create() {
        return new Engine();
    }

    public boolean registerPlatformInterface(PlatformInterface platformInterface) {
        return platformInterface != null && mInterfaces.add(platformInterface);
    }

    public boolean start() {
        if (mStarted) {
            return true;
        }
        mStarted = true;
        String token = null;
        for (PlatformInterface platformInterface : mInterfaces) {
            if (platformInterface instanceof AuthProvider) {
                token = ((AuthProvider) platformInterface).getAuthToken();
            }
        }
        if (!TextUtils.isEmpty(token)) {
            notifyConnection(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        }
        return true;
    }

    public boolean stop() {
        if (!mStarted) {
            return true;
        }
        mStarted = false;
        notifyConnection(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        return true;
    }

    public boolean tapToTalk() {
        return mStarted && mAudioInputEnabled;
    }

    public void stopCapture() {
    }

    public void cancelExtraQuestion() {
    }

    public void setAudioInputEnabled(boolean enabled) {
        mAudioInputEnabled = enabled;
    }

    public void setContext(String context) {
    }

    private void notifyConnection(ConnectionStatusListener.ConnectionStatus status) {
        for (PlatformInterface platformInterface : new ArrayList<>(mInterfaces)) {
            if (platformInterface instanceof ConnectionStatusListener) {
                ((ConnectionStatusListener) platformInterface).connectionStatusChanged(status);
            }
        }
    }
}
