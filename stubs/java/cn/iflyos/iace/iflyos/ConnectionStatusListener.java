package cn.iflyos.iace.iflyos;

import cn.iflyos.iace.core.PlatformInterface;

/**
 * Plain stand-in for the voice engine SDK's connection status handler: the engine reports its
 * connection state here.
 */
public abstract class ConnectionStatusListener extends PlatformInterface {

    public enum ConnectionStatus {
        DISCONNECTED, CONNECTED
    }

    public abstract void connectionStatusChanged(ConnectionStatus status);
}
