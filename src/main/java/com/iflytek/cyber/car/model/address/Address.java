package com.iflytek.cyber.car.model.address;

/**
 * A saved address: a short alias (e.g. 家, 公司) and the full address text.
 */
public class Address {
    public String alias;
    public String addr;
}
