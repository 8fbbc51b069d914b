/*
 * Gson model of the device-code answer; the snake_case names map through SerializedName, and
 * interval keeps its own name.
 */
package com.iflytek.cyber.car.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * User code and device code of the device-code authorization.
 */
public class CodeResponse {
    @SerializedName("user_code")
    public String userCode;
    @SerializedName("device_code")
    public String deviceCode;
    @SerializedName("expires_in")
    public long expiresIn;
    public int interval;

    @Override
    public String toString() {
        // The device code is left out of the logged text.
        return "CodeResponse{userCode=" + userCode + ", expiresIn=" + expiresIn + ", interval=" + interval + "}";
    }
}
