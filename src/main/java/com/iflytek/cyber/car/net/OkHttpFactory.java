package com.iflytek.cyber.car.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.net.api.LoginApi;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the one OkHttpClient all Retrofit services share. It points requests at the server set by
 * the system property "server.url", sends the stored access token, and refreshes the token once
 * on a 401.
 */
public class OkHttpFactory {
    private static final String REFRESH_PATH = "/user/refresh_token";

    private static OkHttpClient client;
    /**
     * The latest application context handed in; the token is read and stored through it.
     */
    private static Context appContext;

    public static synchronized OkHttpClient getClient(Context context) {
        appContext = context.getApplicationContext();
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new ServerUrlInterceptor())
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String token = PreferenceManager.getString(appContext, "access_token");
                        if (TextUtils.isEmpty(token) || request.header("Authorization") != null) {
                            return chain.proceed(request);
                        }
                        return chain.proceed(request.newBuilder()
                                .header("Authorization", "Bearer " + token)
                                .build());
                    })
                    .authenticator((route, response) -> refreshAndRetry(response))
                    .build();
        }
        return client;
    }

    /**
     * Replaces scheme, host and port with those of "server.url" and keeps the path; unset, the
     * URL stays.
     */
    public static HttpUrl redirect(HttpUrl url) {
        String serverUrl = System.getProperty("server.url");
        HttpUrl server = TextUtils.isEmpty(serverUrl) ? null : HttpUrl.parse(serverUrl);
        if (server == null) {
            return url;
        }
        return url.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
    }

    /**
     * Refreshes the token once and repeats the request with the new one. When the refresh fails
     * the user is logged out on the main thread and the 401 goes to the caller.
     */
    private static synchronized Request refreshAndRetry(Response response) {
        Request request = response.request();
        // The repeated request was refused again, or the refresh itself was refused.
        if (response.priorResponse() != null || REFRESH_PATH.equals(request.url().encodedPath())) {
            return null;
        }
        Context context = appContext;
        String accessToken = PreferenceManager.getString(context, "access_token");
        String sent = request.header("Authorization");
        // Another request has already refreshed the token meanwhile.
        if (!TextUtils.isEmpty(accessToken) && !("Bearer " + accessToken).equals(sent)) {
            return request.newBuilder().header("Authorization", "Bearer " + accessToken).build();
        }
        String refreshToken = PreferenceManager.getString(context, "refresh_token");
        // Not signed in: there is nothing to refresh.
        if (TextUtils.isEmpty(refreshToken)) {
            return null;
        }
        Token token = null;
        try {
            retrofit2.Response<Token> refreshed = CarApp.from(context).createApi(LoginApi.class)
                    .refreshToken(refreshToken).execute();
            if (refreshed.isSuccessful()) {
                token = refreshed.body();
            }
        } catch (IOException e) {
            L.e("刷新token失败：" + e.getMessage());
        }
        if (token == null || TextUtils.isEmpty(token.accessToken)) {
            L.e("刷新token失败，退出登录");
            new Handler(Looper.getMainLooper()).post(() -> LoginCleaner.clearData(context));
            return null;
        }
        PreferenceManager.putString(context, "access_token", token.accessToken);
        PreferenceManager.putString(context, "refresh_token", token.refreshToken);
        PreferenceManager.putLong(context, "expires_in", token.expiresIn);
        PreferenceManager.putLong(context, "created_at", token.createdAt);
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit()
                .putString(context.getString(R.string.preference_refresh_token), token.refreshToken)
                .apply();
        return request.newBuilder().header("Authorization", "Bearer " + token.accessToken).build();
    }

    /**
     * Sends each request to the server of "server.url".
     */
    public static class ServerUrlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(redirect(request.url())).build());
        }
    }
}
