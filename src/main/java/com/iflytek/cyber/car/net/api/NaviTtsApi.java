package com.iflytek.cyber.car.net.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NaviTtsApi {
    /**
     * 合成导航播报，返回WAV音频
     */
    @GET("/tts")
    Call<ResponseBody> synthesize(@Query("text") String text);
}
