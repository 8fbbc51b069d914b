/*
 * Declares Retrofit calls for version checking, device and client data upload, ad lookup by width,
 * and help entries; each returns an unexecuted Call.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.version.Ad;
import com.iflytek.cyber.car.model.version.CollectionRequest;
import com.iflytek.cyber.car.model.version.DeviceRequest;
import com.iflytek.cyber.car.model.version.Help;
import com.iflytek.cyber.car.model.version.VersionInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VersionApi {
    /**
     * 检测版本信息
     */
    @POST("/version.json")
    Call<VersionInfo> version();

    /**
     * Call<Void> takes no response body, so success is judged by the HTTP status alone.
     */
    @POST("/device/collect")
    Call<Void> device(@Body DeviceRequest body);

    @POST("/client/collectinfo")
    Call<Void> collection(@Body CollectionRequest body);

    /**
     * The width string is inserted as a path segment, so the caller formats the number.
     */
    @POST("/client/getad/{width}")
    Call<Ad> getAd(@Path("width") String width);

    @GET("/readme/getlist")
    Call<List<Help>> getHelp();

    @GET("/readme/getitem/{id}")
    Call<Help> getHelpDetail(@Path("id") Integer id);
}
