package cn.iflyos.iace.core;

/**
 * Plain stand-in for the voice engine SDK's handler base type: everything the engine is given
 * through Engine.registerPlatformInterface extends it.
 */
public abstract class PlatformInterface {
}
