/*
 * Checks that durations in seconds and lengths in meters come out as Chinese text with units.
 */
package com.iflytek.cyber.car.navi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NaviUtilsTest {

    @Test
    public void formatsTimeAndLengthInChinese() {
        // 3900 s is 1 h 5 min; 7200 s has no minutes, so the minutes part is left out.
        assertEquals("1 小时 5 分钟", NaviUtils.formatTime(3900));
        assertEquals("2 小时", NaviUtils.formatTime(7200));
        // 330 s is 5 min 30 s, but only the minutes are shown; seconds appear only below one
        // minute.
        assertEquals("5 分钟", NaviUtils.formatTime(330));
        assertEquals("30 秒", NaviUtils.formatTime(30));

        Context context = RuntimeEnvironment.getApplication();
        // Under 1000 m the result stays in meters. 1234 m gives 1.2 km with one decimal, and 2960
        // m rounds to 3.0, shown as "3".
        assertEquals("800 米", NaviUtils.formatLength(context, 800));
        assertEquals("1.2 公里", NaviUtils.formatLength(context, 1234));
        assertEquals("3 公里", NaviUtils.formatLength(context, 2960));
    }
}
