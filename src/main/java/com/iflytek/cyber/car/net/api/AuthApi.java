package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.auth.CodeResponse;
import com.iflytek.cyber.car.model.auth.TokenRequest;
import com.iflytek.cyber.car.model.auth.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthApi {
    /**
     * 获取user_code和device_code
     */
    @FormUrlEncoded
    @POST("/oauth/device/code")
    Call<CodeResponse> getCode(@Field("client_id") String clientId, @Field("scope") String scope,
                               @Field("scope_data") String scopeData);

    /**
     * 确认user_code
     */
    @FormUrlEncoded
    @POST("/oauth/device/auth")
    Call<Void> auth(@Field("user_code") String userCode);

    /**
     * 用device_code换取设备token
     */
    @POST("/oauth/device/token")
    Call<TokenResponse> valid(@Body TokenRequest request);
}
