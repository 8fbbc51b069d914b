package com.iflytek.cyber.car.model.version;

/**
 * An advertisement picture for the screen width it was asked for, and the page it links to.
 */
public class Ad {
}
