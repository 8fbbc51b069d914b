package com.iflytek.cyber.car.database.entity;

/**
 * One placed call: the contact name (may be empty), the number and the time in milliseconds.
 */
public class RecentCall {
    public String name;
    public String phone;
    public long time;
}
