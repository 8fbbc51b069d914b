/*
 * Supplies DraggableTab with two tabs, the music tab at position 0 and the phone tab at position
 * 1, each backed by a fragment created once with the adapter. Icons and selected icons are chosen
 * by position, each page is the stored fragment, fragments go through the activity's support
 * FragmentManager, and selection starts at the music tab.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.iflytek.cyber.car.ui.fragment.MusicTabFragment;
import com.iflytek.cyber.car.ui.fragment.PhoneTabFragment;
import com.iflytek.cyber.car.ui.fragment.TabBaseFragment;
import com.iflytek.cyber.car.ui.view.DraggableTab;
import com.iflytek.cyber.headset.R;

public class TabAdapter extends DraggableTab.Adapter {

    private FragmentActivity activity;

    public TabAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    @Override
    public Drawable getTabIcon(int position) {
        // Any position other than 1 gets the music icon.
        return position != 1 ? activity.getDrawable(R.mipmap.ic_tab_music) :
                activity.getDrawable(R.mipmap.ic_tab_phone);
    }

    @Override
    public Drawable getSelectIcon(int position) {
        return position != 1 ? activity.getDrawable(R.mipmap.ic_tab_music_selected) :
                activity.getDrawable(R.mipmap.ic_tab_phone_selected);
    }

    @Override
    public TabBaseFragment getPageItem(int position) {
        return fragments[position];
    }

    @Override
    public FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Built when the adapter is constructed, so getPageItem returns the same instances each time;
     * the array's length sets the tab count.
     */
    TabBaseFragment[] fragments = new TabBaseFragment[]{new MusicTabFragment(), new PhoneTabFragment()};

    @Override
    public int getTabActiveColor(int position) {
        return color[position];
    }

    /**
     * Both tabs share the same active color; the array is indexed by position, like fragments.
     */
    int[] color = new int[]{Color.parseColor("#35345A"), Color.parseColor("#35345A")};

    @Override
    public int getDefaultSelectIndex() {
        return 0;
    }
}
