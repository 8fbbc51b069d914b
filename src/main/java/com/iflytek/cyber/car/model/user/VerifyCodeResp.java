package com.iflytek.cyber.car.model.user;

/**
 * Answer to a verify code request.
 */
public class VerifyCodeResp {
    private String message;

    public String getMessage() {
        return message;
    }
}
