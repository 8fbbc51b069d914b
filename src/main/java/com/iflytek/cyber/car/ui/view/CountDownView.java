/*
 * Counts down with a CountDownTimer, showing the whole seconds left as text, and calls the
 * listener when it reaches zero. start replaces any running timer, and cancel or detaching from
 * the window stops it without calling the listener.
 */
package com.iflytek.cyber.car.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Shows the seconds left of a countdown and tells the listener when it reaches zero.
 */
public class CountDownView extends AppCompatTextView {

    private CountDownTimer timer;
    private OnCountListener onCountListener;

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountListener(OnCountListener onCountListener) {
        this.onCountListener = onCountListener;
    }

    /**
     * Starts counting down from ms, replacing a countdown already running.
     */
    public void start(long ms) {
        // Cancelling first keeps only one timer driving the text.
        cancel();
        showSeconds(ms);
        // Ticks every second; the first text is set above because no tick is shown before the
        // first interval.
        timer = new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The last tick can leave a nonzero value on screen, so 0s is set explicitly.
                showSeconds(0);
                // Cleared before the listener runs, so a start from the listener keeps its new
                // timer.
                timer = null;
                if (onCountListener != null) {
                    onCountListener.onCountFinish();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showSeconds(long ms) {
        // Rounded up, so 2500 ms shows 3s.
        setText(String.format(Locale.getDefault(), "%ds", (ms + 999) / 1000));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks to a view no longer shown; the listener is not called.
        cancel();
    }

    public interface OnCountListener {
        void onCountFinish();
    }
}
