package com.iflytek.cyber.car.model.version;

/**
 * The latest released version of the app.
 */
public class VersionInfo {
}
