package com.iflytek.cyber.car.ui.fragment;

import android.support.v4.app.Fragment;

import com.iflytek.cyber.car.ui.view.DraggableTab;

/**
 * A page of DraggableTab. The tab panel tells the page about its state and scrolling; the defaults
 * do nothing.
 */
public class TabBaseFragment extends Fragment {

    public void setDraggableTabLayout(DraggableTab draggableTab) {
    }

    /**
     * Scrolls the page's content back to its top.
     */
    public void scrollTop() {
    }

    /**
     * The page content's scroll offset; 0 when at the top.
     */
    public int getScrollY() {
        return 0;
    }

    public void onTabStateChanged(int state) {
    }

    /**
     * @param scrollOffset visible height of the panel in pixels
     */
    public void onTabScroll(float scrollOffset) {
    }
}
