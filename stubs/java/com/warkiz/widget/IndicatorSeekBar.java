// Stands in for the IndicatorSeekBar library's seek bar: a plain android.widget.SeekBar that takes
// float max/progress values and reports changes through OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(float max) {
        super.setMax((int) max);
    }

    public synchronized void setProgress(float progress) {
        super.setProgress((int) progress);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SeekParams params = new SeekParams();
                params.progress = progress;
                params.fromUser = fromUser;
                IndicatorSeekBar.this.listener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                IndicatorSeekBar.this.listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                IndicatorSeekBar.this.listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
