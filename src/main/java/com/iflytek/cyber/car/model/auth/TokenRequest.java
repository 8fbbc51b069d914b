package com.iflytek.cyber.car.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the device token of an approved device code.
 */
public class TokenRequest {
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("device_code")
    public String deviceCode;
}
