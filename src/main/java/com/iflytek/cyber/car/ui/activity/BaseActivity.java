package com.iflytek.cyber.car.ui.activity;

import com.iflytek.cyber.car.CarApp;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of every screen: lifecycle-bound Rx streams, and the app's record of the screen in front.
 */
public class BaseActivity extends RxAppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        CarApp.from(this).setCurrentActivity(this);
    }
}
