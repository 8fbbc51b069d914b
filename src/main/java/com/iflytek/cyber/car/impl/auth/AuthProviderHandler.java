package com.iflytek.cyber.car.impl.auth;

import android.content.Context;
import android.text.TextUtils;

import cn.iflyos.iace.iflyos.AuthProvider;

import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.headset.R;

/**
 * Gives the engine the device token stored under "app_access_token", or the signed-in user's
 * token until a headset has been authorized, and re-authorizes the engine for another device
 * through LoginWithHide.
 */
public class AuthProviderHandler extends AuthProvider {
    private final Context mContext;
    private final LoginWithHide mLoginWithHide;
    // 引擎当前使用的设备token，为空时重新读取
    private String mAuthToken;

    public AuthProviderHandler(Context context) {
        mContext = context;
        mLoginWithHide = new LoginWithHide(context,
                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE),
                this);
    }

    @Override
    public String getAuthToken() {
        if (TextUtils.isEmpty(mAuthToken)) {
            mAuthToken = PreferenceManager.getString(mContext, PreferenceManager.KEY_DEVICE_ACCESS_TOKEN);
        }
        if (TextUtils.isEmpty(mAuthToken)) {
            return PreferenceManager.getString(mContext, PreferenceManager.KEY_ACCESS_TOKEN);
        }
        return mAuthToken;
    }

    public void reAuth(String dsn) {
        mLoginWithHide.reAuth(dsn);
    }

    /**
     * 清除引擎的授权状态，不通知引擎
     */
    public void logoutWithNotNotify() {
        mAuthToken = null;
    }
}
