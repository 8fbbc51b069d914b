/*
 * Hosts an IntroduceFragment in the help screen's layout, under a toolbar titled for the
 * introduction whose navigation icon closes the activity.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.ui.fragment.IntroduceFragment;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

public class IntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入帮助界面");
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_help);
        ImmersionBarUtils.setLightStatusBar(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The layout is shared with HelpActivity, so this screen's title is set here in code after
        // the toolbar becomes the action bar.
        toolbar.setTitle("了解小飞");
        toolbar.setNavigationOnClickListener(v -> finish());

        // Same swap as the help screen but with IntroduceFragment in help_container; a new
        // fragment is created on every onCreate and replaces any restored one.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.help_container, new IntroduceFragment());
        transaction.commitAllowingStateLoss();
    }

}
