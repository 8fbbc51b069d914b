package com.iflytek.cyber.car.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens answered by login and by a token refresh. expiresIn is in seconds, createdAt in epoch
 * seconds.
 */
public class Token {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("created_at")
    public long createdAt;
}
