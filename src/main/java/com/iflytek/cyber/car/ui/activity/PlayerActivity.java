/*
 * Shows a PlayerInfoFragment in the protocol_container of the activity_protocol layout, with a
 * light status bar set before inflation. The class extends AppCompatActivity, not BaseActivity,
 * and sets up no toolbar. Each onCreate replaces the container's content with a new fragment.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.iflytek.cyber.car.ui.fragment.PlayerInfoFragment;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.headset.R;

public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_protocol);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PlayerInfoFragment fragment = new PlayerInfoFragment();
        transaction.replace(R.id.protocol_container, fragment);
        transaction.commitAllowingStateLoss();
    }

}
