/*
 * Shows a ProtocolFragment in protocol_container under a toolbar that serves as the action bar,
 * and its navigation button finishes the activity. The status bar is made light before the layout
 * is inflated. The class extends AppCompatActivity directly.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.ui.fragment.ProtocolFragment;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.headset.R;

public class ProtocolActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_protocol);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view)->{
            finish();
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ProtocolFragment fragment = new ProtocolFragment();
        transaction.replace(R.id.protocol_container, fragment);
        // The commit goes through even if state was already saved; the fragment is created anew on
        // each onCreate and replaces whatever the container holds.
        transaction.commitAllowingStateLoss();
    }

}
