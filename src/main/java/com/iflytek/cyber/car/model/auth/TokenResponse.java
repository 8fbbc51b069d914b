/*
 * Gson model of the token answer, with the snake_case names mapped through SerializedName.
 */
package com.iflytek.cyber.car.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The device token, or an error such as "authorization_pending" or "access_denied".
 */
public class TokenResponse {
    public String error;
    @SerializedName("access_token")
    public String deviceToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("created_at")
    public long createdAt;

    @Override
    public String toString() {
        // Neither token is included in the text.
        return "TokenResponse{error=" + error + ", expiresIn=" + expiresIn + ", createdAt=" + createdAt + "}";
    }
}
