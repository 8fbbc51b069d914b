package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.model.user.VerifyCodeResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {
    /**
     * 手机号加验证码登录
     */
    @FormUrlEncoded
    @POST("/user/login")
    Call<Token> login(@Field("phone") String phone, @Field("code") String code, @Field("name") String name);

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("/user/verify_code")
    Call<VerifyCodeResp> getVerifyCode(@Field("phone") String phone);

    /**
     * 刷新token
     */
    @FormUrlEncoded
    @POST("/user/refresh_token")
    Call<Token> refreshToken(@Field("refresh_token") String refreshToken);
}
