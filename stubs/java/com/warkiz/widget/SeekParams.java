// Stands in for the IndicatorSeekBar library's change parameters: the progress and whether the
// user moved the bar.
package com.warkiz.widget;

public class SeekParams {
    public int progress;
    public boolean fromUser;
}
