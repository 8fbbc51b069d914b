package cn.iflyos.iace.iflyos;

import cn.iflyos.iace.core.PlatformInterface;

/**
 * Plain stand-in for the voice engine SDK's auth provider: the engine asks it for the device token
 * when it starts.
 */
public abstract class AuthProvider extends PlatformInterface {
    public abstract String getAuthToken();
}
