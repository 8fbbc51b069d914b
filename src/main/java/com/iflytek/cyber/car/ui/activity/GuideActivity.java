/*
 * Runs the first-launch guide, swapping a permission step and an intro step in one fragment
 * container and then handing off to LoginActivity. onCreate and onResume both show the step stored
 * in position, so leaving and coming back redraws the same step. startPermission pushes a
 * back-stack entry while startIntro does not, and onBackPressed reads both the back-stack count
 * and position to choose between stepping back and closing. startIntro, needPairDevice and
 * startLoginActivity are public so other code can drive the flow forward.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.ui.fragment.GuideIntroFragment;
import com.iflytek.cyber.car.ui.fragment.GuidePermissionFragment;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import moe.shizuku.preference.PreferenceManager;

public class GuideActivity extends BaseActivity {
    private static final int POSITION_INTRO = 1;    //欢迎第一步：展示页面UI

    private static final int POSITION_REQ_PERMISSION = 2;   //申请权限

    private Toolbar toolbar;

    private GuideIntroFragment fragmentIntro;

    private GuidePermissionFragment requestPermissionFragment;

    /**
     * Current step, either POSITION_INTRO or POSITION_REQ_PERMISSION; written by startIntro and
     * startPermission and read by onResume and onBackPressed.
     */
    private int position;

    {
        // Starts on the permission step, so the onResume that follows onCreate shows the
        // permission fragment again rather than the intro.
        position = POSITION_REQ_PERMISSION;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        L.e("进入引导页界面");

        setContentView(R.layout.activity_guide);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        startPermission();

    }

    /**
     * Reuses one intro fragment instance across calls; this replace is not added to the back
     * stack, and commitAllowingStateLoss lets it run even after state has been saved.
     */
    public void startIntro() {
        if (fragmentIntro == null) {
            fragmentIntro = new GuideIntroFragment();
        }
        position = POSITION_INTRO;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragmentIntro)
                .commitAllowingStateLoss();
        toolbar.setVisibility(View.GONE);
    }

    public void startPermission() {
        if (requestPermissionFragment == null) {
            requestPermissionFragment = new GuidePermissionFragment();
        }

        position = POSITION_REQ_PERMISSION;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each call adds an entry, including the call from every onResume, so the back-stack count
        // is above zero once this step has been shown.
        transaction.addToBackStack(null);
        transaction.replace(R.id.container, requestPermissionFragment)
                .commitAllowingStateLoss();
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the default back handling runs; otherwise back from the
        // permission step moves to the intro, and back from the intro closes the guide.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            switch (position) {
                case POSITION_INTRO: {
                    finish();
                    break;
                }
                case POSITION_REQ_PERMISSION: {
                    startIntro();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The headset is disconnected only when the app still reports this activity as its current
        // one.
        if (CarApp.from(this).getCurrentActivity() == this) {
            HeadsetChecker.disconnectDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (position) {
            case POSITION_INTRO: {
                startIntro();
                break;
            }
            case POSITION_REQ_PERMISSION: {
                startPermission();
                break;
            }
            default: break;
        }
    }

    /**
     * Cancel only dismisses the dialog; the skip button goes on to login without a paired device.
     */
    public void needPairDevice() {
        new AlertDialog.Builder(this)
                .setMessage("未连接设备将只能使用部分功能")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton("跳过", (dialog, which) -> startLoginActivity())
                .show();
    }

    public void startLoginActivity() {
        // Marks NORMAL_EXIT as "normal" in the default preferences (apply writes asynchronously),
        // then opens login and finishes so back from login does not return here.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("NORMAL_EXIT", "normal")
                .apply();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the guide when a login screen it started for a result reports success.
        if (resultCode == LoginActivity.RESULT_LOGIN_SUCCESS) {
            finish();
        }
    }
}
