package com.iflytek.cyber.car.observer.custom.navigation;

/**
 * Strategy: {"type": {"name": "Strategy"}, "strategy": "CONGESTION"|"AVOID_SPEED"|"AVOID_COST"|"HIGH_SPEED"},
 * one of the four route preferences.
 */
public class StrategyData {
    public String strategy;
}
