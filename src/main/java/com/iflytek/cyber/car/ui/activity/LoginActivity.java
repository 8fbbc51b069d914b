/*
 * Signs the user in with a phone number and a verification code. onClick validates the inputs and
 * starts one of two Retrofit calls: getVerifyCode, whose success starts a 60-second countdown on
 * the send button through VerifyCodeHandler, or login, whose success stores the tokens and user
 * name and opens MainActivity. doingSendVerifyCode and doingLogin put the UI into a waiting state
 * with a spinner, and sendVerifyCodeDone, sendVerifyCodeFailed and loginDone take it out again.
 * resetVerifyCodeState is shared by these exit paths so the send button stays locked while a
 * countdown runs, and text watchers enable the login button as the fields fill.
 */
package com.iflytek.cyber.car.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.database.SearchHistoryOpenHelper;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.phone.KeyboardUtils;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.model.user.VerifyCodeResp;
import com.iflytek.cyber.car.net.LoginCleaner;
import com.iflytek.cyber.car.net.api.LoginApi;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.StringUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code set on success; GuideActivity's onActivityResult finishes itself when it
     * receives it.
     */
    public final static int RESULT_LOGIN_SUCCESS = 10001;

    private AppCompatEditText nameEdit;
    private AppCompatEditText verifyCodeEdit;
    private Button sendCodeBtn;
    private Button loginBtn;
    private ImageView sendCodeImage;
    private ImageView loginImage;
    private TextView protocolText;

    /**
     * Time in ms of the last back press that showed the exit tip; it is 0 at first, so the first
     * press always shows the tip.
     */
    private long clickTime;
    /**
     * Built in a field initializer on the thread that constructs the activity, so its messages run
     * on that thread and can update the views.
     */
    private VerifyCodeHandler handler = new VerifyCodeHandler();
    /**
     * Full background opacity for the focused field, 30 out of 255 for an unfocused one.
     */
    private View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        v.getBackground().setAlpha(hasFocus ? 255 : 30);
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入登录界面");
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_login);
        nameEdit = findViewById(R.id.edit_name);
        verifyCodeEdit = findViewById(R.id.edit_password);
        sendCodeBtn = findViewById(R.id.btn_send_code);
        loginBtn = findViewById(R.id.btn_login);
        loginImage = findViewById(R.id.image_login);
        sendCodeImage = findViewById(R.id.send_code_image);
        protocolText = findViewById(R.id.text_protocol);
        addTextChangeListener();
        nameEdit.requestFocus();
        KeyboardUtils.openKeyboard(nameEdit);
        nameEdit.setOnFocusChangeListener(onFocusChangeListener);
        verifyCodeEdit.setOnFocusChangeListener(onFocusChangeListener);

        // The login button starts disabled in a dimmed style; only the text watchers enable it.
        loginBtn.setEnabled(false);
        loginBtn.setBackgroundColor(Color.argb(87, 0, 0, 0));
        loginBtn.setTextColor(Color.parseColor("#61000000"));

        // Prefills the last name saved by a successful login, with the cursor placed at the end.
        String preName = com.iflytek.cyber.car.database.PreferenceManager.getString(this, "username");
        if (!TextUtils.isEmpty(preName)) {
            nameEdit.setText(preName);
            nameEdit.setSelection(preName.length());
        }

        loginBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        // Removes any text transformation such as all-caps, so the countdown and label appear
        // exactly as set.
        sendCodeBtn.setTransformationMethod(null);
        // Link movement lets the links in the protocol text be tapped.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(R.string.protocol_ask);
    }

    private void addTextChangeListener() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.toString().length();
                // Below 11 characters login is disabled; at exactly 11 it is enabled only if a
                // code has been typed; above 11 neither branch runs and the button keeps its
                // current state.
                if (len < 11) {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundColor(Color.parseColor("#CECED2"));
                    loginBtn.setTextColor(Color.parseColor("#8E8E93"));
                } else if (len == 11 && verifyCodeEdit.getText().length() > 0) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
                    loginBtn.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.toString().length();
                // Only a code of exactly 6 characters enables login, and the phone field is not
                // checked here: typing 5 digits keeps it disabled, the 6th enables it, a 7th
                // disables it again. onClick still validates the phone number.
                if (len < 6 || len > 6) {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundColor(Color.parseColor("#CECED2"));
                    loginBtn.setTextColor(Color.parseColor("#8E8E93"));
                } else if (len == 6) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
                    loginBtn.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Replaces the send label with a spinner and disables the button until sendVerifyCodeDone or
     * sendVerifyCodeFailed runs.
     */
    private void doingSendVerifyCode() {
        CircularProgressDrawable drawable = new CircularProgressDrawable(this);
        drawable.setColorSchemeColors(getResources().getColor(R.color.blue_a200));
        drawable.setStrokeWidth(ScreenUtils.dpToPx(2));
        sendCodeImage.setImageDrawable(drawable);
        sendCodeBtn.setEnabled(false);
        sendCodeBtn.setText("");
        drawable.start();
    }

    private void sendVerifyCodeDone() {
        // The button stays disabled from doingSendVerifyCode while the handler writes the countdown
        // text.
        handler.sendEmptyMessage(VerifyCodeHandler.START_COUNT);
        sendCodeImage.setImageDrawable(null);
    }

    private void resetVerifyCodeState() {
        // While the countdown runs, the button text belongs to VerifyCodeHandler, so the button
        // stays disabled and only the spinner is cleared.
        if (!handler.isCounting()) {
            sendCodeBtn.setEnabled(true);
            sendCodeBtn.setText(R.string.send_verify_code);
        } else {
            sendCodeBtn.setEnabled(false);
        }

        sendCodeImage.setImageDrawable(null);
    }

    /**
     * Locks both fields and both buttons so nothing can be edited or sent again while the login
     * call is pending.
     */
    private void doingLogin() {
        CircularProgressDrawable drawable = new CircularProgressDrawable(this);
        drawable.setColorSchemeColors(getResources().getColor(R.color.blue_a200));
        drawable.setStrokeWidth(ScreenUtils.dpToPx(2));
        loginImage.setImageDrawable(drawable);
        nameEdit.setEnabled(false);
        verifyCodeEdit.setEnabled(false);
        loginBtn.setEnabled(false);
        loginBtn.setBackgroundColor(Color.argb(87, 0, 0, 0));
        loginBtn.setTextColor(Color.parseColor("#61000000"));
        loginBtn.setText("");
        sendCodeBtn.setEnabled(false);
        drawable.start();
    }

    /**
     * Restores the editable state after any login outcome; the send button goes through
     * resetVerifyCodeState so a running countdown keeps it disabled.
     */
    private void loginDone() {
        nameEdit.setEnabled(true);
        verifyCodeEdit.setEnabled(true);
        loginBtn.setEnabled(true);
        loginBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        loginBtn.setTextColor(Color.WHITE);
        resetVerifyCodeState();
        loginBtn.setText(R.string.sign_in_or_sign_up);
        loginImage.setImageDrawable(null);
    }

    /**
     * The phone number is passed both as the name and as the third argument. An HTTP error toasts
     * the server's message and a network failure toasts a generic one; both then unlock the form
     * through loginDone.
     */
    private void login(String name, String verifyCode) {
        CarApp.from(this).createApi(LoginApi.class)
                .login(name, verifyCode, name).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(@NonNull Call<Token> call, @NonNull Response<Token> response) {
                if (response.isSuccessful()) {
                    // A response that arrives after destroy is dropped: nothing is stored and
                    // MainActivity is not started.
                    if (!isDestroyed()) {
                        Token token = response.body();
                        // Tokens and expiry go to the app's own preference store; the name saved
                        // as username is what onCreate prefills next time.
                        com.iflytek.cyber.car.database.PreferenceManager.putString(LoginActivity.this, "access_token", token.accessToken);
                        com.iflytek.cyber.car.database.PreferenceManager.putString(LoginActivity.this, "refresh_token", token.refreshToken);
                        com.iflytek.cyber.car.database.PreferenceManager.putString(LoginActivity.this, "username", nameEdit.getText().toString());
                        com.iflytek.cyber.car.database.PreferenceManager.putString(LoginActivity.this, "userInfo", nameEdit.getText().toString());
                        com.iflytek.cyber.car.database.PreferenceManager.putLong(LoginActivity.this, "expires_in", token.expiresIn);
                        com.iflytek.cyber.car.database.PreferenceManager.putLong(LoginActivity.this, "created_at", token.createdAt);
                        // The refresh token is also written to a separate named preferences file
                        // under a key taken from resources.
                        SharedPreferences sharedPref = getSharedPreferences(
                                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        sharedPref.edit().putString(getResources().getString(R.string.preference_refresh_token), token.refreshToken).apply();
                        loginDone();
                        com.iflytek.cyber.car.database.PreferenceManager.putBoolean(LoginActivity.this, "first", false);
                        L.e("登录成功");
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // Forwards the already_init flag from this activity's own intent, or false
                        // if it is absent.
                        intent.putExtra("already_init", getIntent().getBooleanExtra("already_init", false));
                        startActivity(intent);
                        // The result is set before finish so a caller that started this screen for
                        // a result receives it.
                        setResult(RESULT_LOGIN_SUCCESS);
                        finish();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    loginDone();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Token> call, @NonNull Throwable t) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                loginDone();
            }
        });
    }

    private void getVerifyCode(String phone) {
        CarApp.from(this).createApi(LoginApi.class)
                .getVerifyCode(phone).enqueue(new Callback<VerifyCodeResp>() {
            @Override
            public void onResponse(@NonNull Call<VerifyCodeResp> call, @NonNull Response<VerifyCodeResp> response) {
                // On an error response the body is null, so this logs "null".
                L.e("返回内容:" + new Gson().toJson(response.body()));
                if (response.isSuccessful()) {
                    // Success starts the 60-second countdown and clears the spinner; the button
                    // stays disabled.
                    sendVerifyCodeDone();
                } else {
                    // A refused request carries its message in the error body; falls back to a
                    // generic message when there is none.
                    VerifyCodeResp error = null;
                    try {
                        error = new Gson().fromJson(response.errorBody().string(), VerifyCodeResp.class);
                    } catch (Exception e) {
                        L.e("验证码错误信息解析失败：" + e.getMessage());
                    }
                    if (error != null && error.getMessage() != null) {
                        sendVerifyCodeFailed(error.getMessage());
                    } else {
                        sendVerifyCodeFailed("请求获取验证码失败");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<VerifyCodeResp> call, @NonNull Throwable t) {
                // Network or conversion failures get the generic message; sendVerifyCodeFailed
                // re-enables the button because no countdown has started.
                sendVerifyCodeFailed("请求获取验证码失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks emptiness first, then mobile format through StringUtils.isMobile; either
            // failure marks the field and sends nothing.
            case R.id.btn_send_code:
                String phoneNum = nameEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    nameEdit.setError(getString(R.string.phone_cannot_be_empty));
                    return;
                }
                if (!StringUtils.isMobile(phoneNum)) {
                    nameEdit.setError("请输入正确的手机号码");
                    return;
                }
                doingSendVerifyCode();
                // Moves focus to the code field so the code can be typed while the request runs.
                verifyCodeEdit.requestFocus();
                getVerifyCode(phoneNum);
                break;
            case R.id.btn_login:
                String name = nameEdit.getText().toString();
                String verifyCode = verifyCodeEdit.getText().toString();
                // The phone is checked before the code, so only the first problem is shown.
                if (TextUtils.isEmpty(name)) {
                    nameEdit.setError(getString(R.string.phone_cannot_be_empty));
                    return;
                }
                if (!StringUtils.isMobile(name)) {
                    nameEdit.setError("请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    verifyCodeEdit.setError(getString(R.string.verify_code_cannot_be_empty));
                    return;
                }
                // Clears stored data before signing in: the search-history helper is closed before
                // LoginCleaner deletes the database file.
                clearData();
                login(name, verifyCode);
                // doingLogin runs right after the call is enqueued, locking the form while it is
                // pending.
                doingLogin();
                break;
        }
    }

    /**
     * Returns focus to the phone field with the cursor at its end so the number can be corrected.
     */
    private void sendVerifyCodeFailed(String message) {
        resetVerifyCodeState();
        nameEdit.requestFocus();
        nameEdit.setSelection(nameEdit.getText().toString().length());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void clearData() {
        SearchHistoryOpenHelper.getInstance(this).close();
        LoginCleaner.deleteDbFile(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks so none of them updates the views of this destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        // Disconnects the headset when the default preferences hold no "userInfo" entry.
        if (!moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(this).contains("userInfo")) {
            HeadsetChecker.disconnectDevice();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // Two back presses within 2000 ms end the process: a press at 10,000 ms shows the tip, one
        // at 11,500 ms calls System.exit(0), and one at 12,500 ms would only show the tip again.
        if (System.currentTimeMillis() - clickTime > 2000) {
            Toast.makeText(LoginActivity.this, R.string.exit_app_tips, Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    /**
     * Counts down on the send button, one second per tick. START_COUNT begins the count,
     * CONTINUE_COUNT ticks, and END_COUNT makes the next tick stop. The counting flag tells
     * resetVerifyCodeState whether to keep the button locked.
     */
    private class VerifyCodeHandler extends Handler {
        static final int START_COUNT = 1;
        static final int CONTINUE_COUNT = 2;
        static final int END_COUNT = 3;
        static final int DEFAULT_TIME_COUNT = 60;

        private int count = 0;
        private boolean counting = false;

        @Override
        @SuppressLint("StringFormatMatches")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_COUNT:
                    count = DEFAULT_TIME_COUNT;
                    // The tick is queued rather than run now, so counting is already true by the
                    // time it is handled.
                    sendEmptyMessage(CONTINUE_COUNT);
                    counting = true;
                    break;
                case CONTINUE_COUNT:
                    // A tick after END_COUNT, or after the count has run out, ends the chain here.
                    if (!counting) return;
                    String countFormat = getString(R.string.verify_code_time_count);
                    // Decrementing before display means the first tick shows 59 at once and the
                    // 60th shows 0 about 59 s later; the next tick finds -1 and ends the
                    // countdown.
                    count--;
                    if (count >= 0) {
                        sendCodeBtn.setText(String.format(countFormat, count));
                        sendEmptyMessageDelayed(CONTINUE_COUNT, 1000);
                    } else {
                        counting = false;
                        // counting is false by now, so resetVerifyCodeState re-enables the button
                        // with its default label.
                        resetVerifyCodeState();
                        count = 0;
                    }
                    break;
                case END_COUNT:
                    counting = false;
                    break;
            }
        }

        public boolean isCounting() {
            return counting;
        }
    }
}
