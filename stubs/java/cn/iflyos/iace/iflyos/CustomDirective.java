package cn.iflyos.iace.iflyos;

import cn.iflyos.iace.core.PlatformInterface;

/**
 * Plain stand-in for the voice engine SDK's custom directive handler: the engine hands it the name
 * and the JSON payload of a custom directive.
 */
public abstract class CustomDirective extends PlatformInterface {
    public abstract void handleDirective(String name, String payload);
}
