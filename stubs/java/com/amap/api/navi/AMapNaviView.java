package com.amap.api.navi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain stand-in for the map navigation SDK's navigation view: a plain View in a day or night
 * colour, with a map that gives zoom levels and a camera position. It draws no map.
 */
public class AMapNaviView extends View {
    public static final int CAR_UP_MODE = 0;
    public static final int NORTH_UP_MODE = 1;

    private static final int DAY_COLOR = Color.rgb(0xE8, 0xEE, 0xE0);
    private static final int NIGHT_COLOR = Color.rgb(0x26, 0x32, 0x38);

    private final NaviMap map = new NaviMap();

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(DAY_COLOR);
    }

    public NaviMap getMap() {
        return map;
    }

    /**
     * Shows the whole route: the camera zooms out.
     */
    public void displayOverview() {
        map.moveCamera(12f);
    }

    /**
     * Car up or north up; the plain view draws nothing that turns, so the mode changes nothing.
     */
    public void setNaviMode(int naviMode) {
    }

    public void setNightMode(boolean nightMode) {
        setBackgroundColor(nightMode ? NIGHT_COLOR : DAY_COLOR);
    }
}
