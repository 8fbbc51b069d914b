/*
 * Hosts an OperateFragment under a toolbar that serves as the action bar, and its navigation
 * button closes the activity. The status bar is set to the light style before the layout is
 * inflated. Each onCreate puts a new fragment into the layout_operate container with replace.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.ui.fragment.OperateFragment;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.headset.R;

public class OperateActivity extends BaseActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_operate);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view)->{
            finish();
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        OperateFragment fragment = new OperateFragment();
        transaction.replace(R.id.layout_operate, fragment);
        // Committing while allowing state loss lets the transaction go through even after state
        // has been saved, though it may then be lost.
        transaction.commitAllowingStateLoss();
    }

}
