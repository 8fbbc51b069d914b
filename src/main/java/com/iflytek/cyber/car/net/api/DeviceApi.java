/*
 * Declares Retrofit calls for device metadata: type, info and logo by type id, a whitelist check
 * by device id, and the list of all headset prefixes; each method returns an unexecuted Call that
 * the caller runs.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.device.DeviceInfo;
import com.iflytek.cyber.car.model.device.LogoUrl;
import com.iflytek.cyber.car.model.device.TypeInfo;
import com.iflytek.cyber.car.model.device.WhitelistValid;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Under Retrofit, paths starting with a slash resolve from the host root, and the others resolve
 * relative to the base URL's path.
 */
public interface DeviceApi {
    /**
     * 获取设备类型Info
     */
    @GET("/device/gettype")
    Call<TypeInfo> getType();

    /**
     * 获取设备基本信息
     */
    @GET("/device/getinfo/{typeId}")
    Call<DeviceInfo> getInfo(@Path("typeId") String typeId);

    /**
     * 获取LogoUrl
     */
    @GET("/device/getlogo/{typeId}")
    Call<LogoUrl> getLogoUrl(@Path("typeId") String typeId);

    /**
     * 校验耳机白名单
     */
    @GET("device/whitelist/check/{deviceId}")
    Call<WhitelistValid> validWhitelist(@Path("deviceId") String deviceId);

    /**
     * 获取所有前缀
     */
    @GET("device/getheadsettype")
    Call<List<LogoUrl>> allPrefix();
}
