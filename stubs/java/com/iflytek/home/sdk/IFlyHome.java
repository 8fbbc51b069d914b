/*
 * Plain stand-in for the cloud SDK object: its music calls go to the stub server (reached through
 * the "server.url" setting, like every other service) and answer with the raw body. Callbacks
 * arrive on the main thread.
 */
package com.iflytek.home.sdk;

import com.iflytek.cyber.car.net.OkHttpFactory;
import com.iflytek.home.sdk.callback.ResponseCallback;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class IFlyHome {
    public static final IFlyHome INSTANCE = new IFlyHome();

    private final MusicService service;

    private IFlyHome() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new OkHttpFactory.ServerUrlInterceptor())
                .build();
        service = new Retrofit.Builder()
                .baseUrl("https://home.example")
                .client(client)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                            Retrofit retrofit) {
                        return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
                    }
                })
                .build()
                .create(MusicService.class);
    }

    public void searchMusic(String clientId, String keyword, int page, int limit, ResponseCallback cb) {
        enqueue(service.search(clientId, keyword, page, limit), cb);
    }

    public void musicControlPlay(String clientId, String id, String source, ResponseCallback cb) {
        enqueue(service.play(clientId, id, source), cb);
    }

    public void musicGroups(String clientId, ResponseCallback cb) {
        enqueue(service.groups(clientId), cb);
    }

    public void groupSongs(String clientId, String groupId, int page, int limit, ResponseCallback cb) {
        enqueue(service.groupSongs(groupId, clientId, page, limit), cb);
    }

    private void enqueue(Call<String> call, ResponseCallback cb) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                cb.onResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cb.onFailure(call, t);
            }
        });
    }

    interface MusicService {
        @GET("/music/search")
        Call<String> search(@Query("client_id") String clientId, @Query("keyword") String keyword,
                            @Query("page") int page, @Query("limit") int limit);

        @FormUrlEncoded
        @POST("/music/play")
        Call<String> play(@Field("client_id") String clientId, @Field("id") String id,
                          @Field("source") String source);

        @GET("/music/groups")
        Call<String> groups(@Query("client_id") String clientId);

        @GET("/music/groups/{id}/songs")
        Call<String> groupSongs(@Path("id") String groupId, @Query("client_id") String clientId,
                                @Query("page") int page, @Query("limit") int limit);
    }
}
