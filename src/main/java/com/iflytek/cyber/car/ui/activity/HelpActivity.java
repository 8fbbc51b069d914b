/*
 * Shows the help screen: a light status bar, a toolbar whose navigation icon closes the activity,
 * and a new HelpFragment placed in the help container.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.ui.fragment.HelpFragment;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入帮助界面");
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // A fresh HelpFragment is placed on every onCreate, so after recreation it replaces any
        // fragment the manager restored; commitAllowingStateLoss tolerates committing after state
        // is saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.help_container, new HelpFragment());
        transaction.commitAllowingStateLoss();
    }
}
