/*
 * Runs a device-code authorization without user interaction: it requests a user code and a device
 * code for a device id, approves the user code itself, then exchanges the device code for tokens.
 * Each step is an asynchronous Retrofit call whose callback starts the next one, so reAuth is the
 * entry point and ivsToken runs only after approval succeeds. On success the tokens and the
 * cleaned device id are saved and the engine service is told to restart; any failure is logged and
 * stops the chain.
 */
package com.iflytek.cyber.car.impl.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.model.auth.CodeResponse;
import com.iflytek.cyber.car.model.auth.TokenRequest;
import com.iflytek.cyber.car.model.auth.TokenResponse;
import com.iflytek.cyber.car.net.api.AuthApi;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.util.Objects;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginWithHide extends Observable {

    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Used only to log out locally, without notification, before the engine restart.
     */
    private AuthProviderHandler authProvider;

    LoginWithHide(Context context, SharedPreferences preferences, AuthProviderHandler authProvider) {
        mContext = context;
        mPreferences = preferences;
        this.authProvider = authProvider;
    }

    void reAuth(String dsn) {
        L.e("重新授权:" + dsn);
        AuthApi api = CarApp.from(mContext).createAuthApi();
        String clientId = "YOUR_CLIENT_ID";
        String scope = "user_ivs_all";
        // Underscores and hyphens are stripped from the device id, so "AB_12-3" becomes "AB123";
        // the same form is saved as PRODUCT_DSN later.
        String payload = "{\"user_ivs_all\": {\"device_id\":\"" + dsn.replace("_", "").replace("-", "") + "\"}}";
        api.getCode(clientId, scope, payload).enqueue(new Callback<CodeResponse>() {
            @Override
            public void onResponse(Call<CodeResponse> call, Response<CodeResponse> codeResponse) {
                if (codeResponse.isSuccessful()) {
                    L.e("隐式授权之获取user_code和device_code成功");
                    L.e(codeResponse.body().toString());
                    // The user code from the first response is approved directly, and the device
                    // code from that same response is what ivsToken exchanges.
                    api.auth(codeResponse.body().userCode).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                L.e("隐式授权成功");
                                ivsToken(codeResponse.body().deviceCode, dsn);
                            } else {
                                L.e("隐式授权失败1" + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            L.e("隐式授权失败2");
                        }
                    });
                } else {
                    L.e("隐式授权之获取user_code和device_code失败1");
                }
            }

            @Override
            public void onFailure(Call<CodeResponse> call, Throwable t) {
                t.printStackTrace();
                L.e("隐式授权之获取user_code和device_code失败2");
                L.e(t.getMessage() + " " + t.getLocalizedMessage());
            }
        });
    }

    private void ivsToken(String deviceCode, final String deviceId) {
        AuthApi authApi = CarApp.from(mContext).createAuthApi();
        TokenRequest request = new TokenRequest();
        request.clientId = "YOUR_CLIENT_ID";
        request.deviceCode = deviceCode;
        // Exchanges the device code for a device token and a refresh token; the response's error
        // field decides whether to stop, poll again or save.
        authApi.valid(request).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response.isSuccessful()) {
                    // requireNonNull throws if a successful response has no body; access_denied
                    // ends the flow.
                    if (Objects.requireNonNull(response.body()).error != null && response.body().error.equals("access_denied")) {
                        L.e("验证授权失败3");
                    } else if (response.body().error != null && response.body().error.equals("authorization_pending")) {
                        // While approval is pending, the same request is sent again at once, with
                        // no delay, until some other answer arrives.
                        ivsToken(deviceCode, deviceId);
                    } else if (response.body().error != null) {
                        // Any other error value, e.g. an expired device code, ends the flow.
                        L.e("验证授权失败4" + response.body().error);
                    } else {
                        L.e("验证授权成功");
                        L.e(response.body().toString());

                        String accessToken = response.body().deviceToken;
                        String refreshToken = response.body().refreshToken;
                        L.e("当前DEVICE ACCESS TOKEN: ***");

                        // The refresh token goes to the injected preferences under a resource key,
                        // while the access token is written through PreferenceManager, so the two
                        // are stored in different places.
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString(mContext.getString(R.string.preference_refresh_token), refreshToken);
                        editor.apply();
                        PreferenceManager.putString(mContext, "app_access_token", accessToken);
                        mPreferences.edit().putString("PRODUCT_DSN", deviceId.replace("_", "").replace("-", "")).apply();

                        // All credentials are written before logging out locally and sending the
                        // restart action to EngineService.
                        authProvider.logoutWithNotNotify();
                        Intent intent = new Intent(mContext, EngineService.class);
                        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.RESTART_ENGINE");
                        mContext.startService(intent);
                    }
                } else {
                    L.e("验证授权失败1");
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                t.printStackTrace();
                L.e("验证授权失败2");
            }
        });
    }

}
