/*
 * A slide-up panel that stacks a white, top-rounded content sheet over a fixed bottom tab bar. The
 * sheet moves only through its translationY, and its three resting states are hidden (only a
 * TAB_HEIGHT strip under the tab bar), collapsed (DEFAULT_HEIGHT visible) and expanded
 * (translation 0). An Adapter supplies fragments, icons, colors and the FragmentManager, and
 * invalidateTab builds one tab item per page from it. Tab clicks pick a target state for setState,
 * then swap the fragment shown in fragmentContainer. Every move runs through animateTranslation,
 * whose frames feed onTabScroll to dim the backdrop and report the visible height to the listener
 * and the current fragment.
 */
package com.iflytek.cyber.car.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.ui.fragment.TabBaseFragment;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The view has two direct children: tabContainer (handle, divider, fragment area) at elevation
 * 4dp, and tabItemContainer, added later at elevation 8dp, so the tab bar is drawn over the
 * sheet's bottom strip.
 */
public class DraggableTab extends FrameLayout {

    /**
     * The panel is fully expanded.
     */
    public static final int STATE_EXPANDED = 3;

    /**
     * The panel shows its default height.
     */
    public static final int STATE_COLLAPSED = 4;

    /**
     * Only the tab bar is visible.
     */
    public static final int STATE_HIDDEN = 5;

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    /**
     * Lists only the three resting states that setState accepts as targets.
     */
    @IntDef({STATE_EXPANDED, STATE_COLLAPSED, STATE_HIDDEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Converted once when the class loads, so the pixel value follows the density seen at that
     * moment.
     */
    public static final int DEFAULT_HEIGHT = ScreenUtils.dpToPx(300);

    public static final int TAB_HEIGHT = ScreenUtils.dpToPx(56);

    private LinearLayout tabContainer;
    private LinearLayout tabItemContainer;
    private View tabDivider;

    private GradientDrawable backgroundDrawable;

    private FrameLayout fragmentContainer;

    /**
     * Apart from the reset in init, this changes only through updateStateValue from the animator
     * listeners, so during an animation it still holds the previous state.
     */
    private int state = STATE_HIDDEN;
    /**
     * lastClickedState records the state requested by the last tab click. It decides whether the
     * selected icon is highlighted.
     */
    private int lastClickedState = STATE_HIDDEN;
    /**
     * Reset to the adapter's default index on every invalidateTab, then overwritten by each tab
     * click.
     */
    private int selectedTabIndex = 0;

    private float downY = 0;
    private float downX = 0;

    private float lastY = 0;
    /**
     * Scales the animation length in animateTranslation: duration = 250 * 1.01^-|lastDY| ms, so 0
     * gives 250 ms and 100 gives about 92 ms.
     */
    private float lastDY = 0;
    private float lastTranslationY = 0;

    private boolean captureTouch = true;

    private ValueAnimator stateAnimator;

    private boolean isMoving = true;

    private boolean isLandscape = false;

    private Adapter adapter;

    private OnTabScrollListener onTabScrollListener;

    /**
     * Reassigned on each item built in invalidateTab, so they end up as the last item's params;
     * the click handler reuses them for every icon, which works because each iteration builds the
     * same sizes.
     */
    private FrameLayout.LayoutParams ivParams, selectParams;

    /**
     * The fragment last committed into fragmentContainer; it gets state and scroll callbacks only
     * while isVisible() is true.
     */
    private TabBaseFragment currentFragment;

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    /**
     * Set to true when the visible height reaches exactly TAB_HEIGHT in onTabScroll, and cleared
     * 120 ms after any tab click.
     */
    private boolean isDisallowDragging = false;

    public DraggableTab(@NonNull Context context) {
        this(context, null);
    }

    public DraggableTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        int cornerRadius = ScreenUtils.dpToPx(1) * 12;
        int cornerHeight = ScreenUtils.dpToPx(1) * 3;
        int cornerWidth = ScreenUtils.dpToPx(1) * 24;
        int cornerPaddingTop = ScreenUtils.dpToPx(1) * 8;

        int marginTop = getResources().getDimensionPixelSize(R.dimen.tabTopMargin);
        int marginHorizontal = 0;
        // Half a dp in integer division can round down to 0 px, so max keeps the divider at least
        // 1 px tall.
        int dividerHeight = Math.max(1, ScreenUtils.dpToPx(1) / 2);

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // In landscape the sheet is inset 8dp from the top and both sides instead of using the
        // tabTopMargin dimension.
        if (isLandscape) {
            marginTop = cornerPaddingTop;
            marginHorizontal = cornerPaddingTop;
        }

        state = STATE_HIDDEN;

        setFitsSystemWindows(true);

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.BLACK);
        // The backdrop starts fully transparent black; in portrait onTabScroll raises its alpha
        // toward 81 as the sheet rises.
        backgroundDrawable.setAlpha(0);
        setBackground(backgroundDrawable);

        tabContainer = new LinearLayout(context);
        tabContainer.setClickable(true);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        // GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top two corners are rounded.
        gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});

        tabContainer.setBackground(gradientDrawable);
        tabContainer.setElevation(ScreenUtils.dpToPx(1) * 4);
        // The bottom padding keeps the fragment content above the tab bar, which overlays the last
        // TAB_HEIGHT pixels of this container.
        tabContainer.setPadding(0, 0, 0, TAB_HEIGHT);
        tabContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tabParams.topMargin = marginTop;
        tabParams.leftMargin = marginHorizontal;
        tabParams.rightMargin = marginHorizontal;

        addView(tabContainer, tabParams);

        // Posted because the height is 0 before layout. Shifting by height minus TAB_HEIGHT leaves
        // only the strip under the tab bar in view, which matches STATE_HIDDEN; with height 1000
        // px and TAB_HEIGHT 168 px the translation is 832.
        tabContainer.post(() -> tabContainer.setTranslationY(tabContainer.getHeight() - TAB_HEIGHT));
        // A small 24x3dp grey pill centered at the top of the sheet as a drag handle.
        View corner = new View(context);
        LinearLayout.LayoutParams cornerParams = new LinearLayout.LayoutParams(cornerWidth, cornerHeight);
        cornerParams.topMargin = cornerPaddingTop;
        cornerParams.bottomMargin = cornerPaddingTop / 2;
        cornerParams.gravity = Gravity.CENTER_HORIZONTAL;
        GradientDrawable cornerDrawable = new GradientDrawable();
        cornerDrawable.setColor(Color.argb(30, 0, 0, 0));
        cornerDrawable.setCornerRadius(1.5f * ScreenUtils.dpToPx(1));
        corner.setBackground(cornerDrawable);
        tabContainer.addView(corner, cornerParams);


        tabItemContainer = new LinearLayout(context);
        tabItemContainer.setBackgroundColor(Color.WHITE);

        LayoutParams tabItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, TAB_HEIGHT);
        tabItemParams.gravity = Gravity.BOTTOM;
        tabItemParams.leftMargin = marginHorizontal;
        tabItemParams.rightMargin = marginHorizontal;
        //添加Elevation
        tabItemContainer.setElevation(ScreenUtils.dpToPx(8));
        //添加阴影
        tabItemContainer.setClipToOutline(true);
        // The outline rectangle reaches 12dp below the view, so its lower rounded corners fall
        // outside the bar; with clipping only the top corners look rounded, and the shadow follows
        // that shape.
        tabItemContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int padding = ScreenUtils.dpToPx(12);
                Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight() + padding);
                outline.setRoundRect(rect, padding);
            }
        });

        addView(tabItemContainer, tabItemParams);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);

        tabDivider = new View(context);
        tabDivider.setBackgroundColor(Color.BLACK);
        tabDivider.setAlpha(0.12f);
        // INVISIBLE rather than GONE, so the divider still takes its height in the vertical
        // layout.
        tabDivider.setVisibility(INVISIBLE);
        tabContainer.addView(tabDivider, dividerParams);


        LinearLayout.LayoutParams fragmentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        fragmentContainer = new FrameLayout(context);
        // This id is the container target of every fragment replace transaction in invalidateTab
        // and the click handler.
        fragmentContainer.setId(R.id.tab_fragment);
        tabContainer.addView(fragmentContainer, fragmentParams);

        // The adapter is still null here, so this call only empties both containers; the tabs are
        // built once setAdapter runs.
        invalidateTab();
    }

    public void setDisallowDragging(boolean disallowDragging) {
        isDisallowDragging = disallowDragging;
    }

    private void postScrollTop() {
        // The 250 ms delay lines up with the base animation duration. The fragment is scrolled to
        // the top only if it is still visible when the delay ends.
        postDelayed(() -> {
            if (currentFragment != null && currentFragment.isVisible()) {
                currentFragment.scrollTop();
            }
        }, 250);
    }

    /**
     * Single place that stores the state, and it also forwards the new state to the visible
     * fragment.
     */
    private void updateStateValue(int newState) {
        this.state = newState;
        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.onTabStateChanged(newState);
        }
    }

    /**
     * Rebuilds the tab items and shows the default page from scratch. getDefaultSelectIndex must
     * be a valid index for getPageItem, and nothing is built when getItemCount() is 0. Every icon
     * starts with its plain drawable, even the default tab's.
     */
    private void invalidateTab() {
        LinearLayout.LayoutParams params;
        int tabIconSize = ScreenUtils.dpToPx(24); // 24dp
        int selectIconWidth = ScreenUtils.dpToPx(78); // 78dp 选中背景图片宽度
        int selectIconHeight = ScreenUtils.dpToPx(31); // 31dp 选中背景图片高度

        tabItemContainer.removeAllViews();

        fragmentContainer.removeAllViews();
        if (adapter != null) {
            selectedTabIndex = adapter.getDefaultSelectIndex();
            L.e("  selectedTabIndex=" + selectedTabIndex);
            // 初始化 Tab 项及 Fragment
            if (adapter.getItemCount() > 0) {
                final TabBaseFragment fragment = adapter.getPageItem(selectedTabIndex);
                fragment.setDraggableTabLayout(this);
                currentFragment = fragment;
                adapter.getFragmentManager().beginTransaction()
                        .replace(R.id.tab_fragment, fragment)
                        .commit();

                int activeHeight = ScreenUtils.dpToPx(3);

                for (int index = 0; index < adapter.getItemCount(); index++) {
                    FrameLayout itemLayout = new FrameLayout(getContext());
                    itemLayout.setTag(index);
                    ImageView imageView = new ImageView(getContext());
                    imageView.setId(R.id.tab_item_iv);
                    imageView.setImageDrawable(adapter.getTabIcon(index));
                    ivParams = new FrameLayout.LayoutParams(tabIconSize, tabIconSize);
                    ivParams.gravity = Gravity.CENTER;
                    itemLayout.addView(imageView, ivParams);
                    selectParams = new FrameLayout.LayoutParams(selectIconWidth, selectIconHeight);
                    selectParams.gravity = Gravity.CENTER;

                    View activeView = new View(getContext());
                    FrameLayout.LayoutParams activeParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, activeHeight);
                    activeParams.gravity = Gravity.BOTTOM;
                    activeView.setBackgroundColor(adapter.getTabActiveColor(index));
                    itemLayout.addView(activeView, activeParams);

                    // Both the item background and its 3dp bottom strip take getTabActiveColor for
                    // that index.
                    itemLayout.setBackgroundColor(adapter.getTabActiveColor(index));

                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    tabItemContainer.addView(itemLayout, params);
                    itemLayout.setForeground(getResources().getDrawable(R.drawable.item_tab_background_material));
                    // Each item carries its index as the view tag, which the handler reads back to
                    // find which tab was clicked.
                    itemLayout.setOnClickListener(v -> {
                        // 稍后重新允许拖动
                        postDelayed(() -> setDisallowDragging(false), 120);

                        if (v.getTag() != null && v.getTag() instanceof Integer) {
                            int clickedIndex = (int) v.getTag();
                            L.e("  index=" + clickedIndex + "    selectedTabIndex=" + selectedTabIndex);
                            // 第 0、2 项显示默认高度，第 1 项完全展开，再次点击当前项则收起
                            if (state != STATE_COLLAPSED && (clickedIndex == 0 || clickedIndex == 2)) {
                                lastClickedState = STATE_COLLAPSED;
                                setState(STATE_COLLAPSED);
                            } else if (state != STATE_EXPANDED && clickedIndex == 1) {
                                lastClickedState = STATE_EXPANDED;
                                setState(STATE_EXPANDED);
                            } else if (selectedTabIndex == clickedIndex) {
                                lastClickedState = STATE_HIDDEN;
                                setState(STATE_HIDDEN);
                            }
                            selectedTabIndex = clickedIndex;
                            // When no branch above runs, lastClickedState keeps its earlier value.
                            // If that value is STATE_HIDDEN, every icon shows its plain drawable;
                            // otherwise the selected one gets its larger 78x31dp select drawable.
                            for (int childIndex = tabItemContainer.getChildCount() - 1; childIndex >= 0; childIndex--) {
                                ImageView tabIcon = tabItemContainer.getChildAt(childIndex)
                                        .findViewById(R.id.tab_item_iv);
                                if (selectedTabIndex == childIndex && lastClickedState != STATE_HIDDEN) {
                                    L.e("count:" + childIndex + " select state:" + state);
                                    tabIcon.setImageDrawable(adapter.getSelectIcon(childIndex));
                                    tabIcon.setLayoutParams(selectParams);
                                } else {
                                    L.e("count:" + childIndex + " no select state:" + state);
                                    tabIcon.setImageDrawable(adapter.getTabIcon(childIndex));
                                    tabIcon.setLayoutParams(ivParams);
                                }
                            }
                            // getPageItem is called on every click, and the identity check below
                            // avoids a new transaction only if the adapter returns the same
                            // instance for the same index.
                            final TabBaseFragment clickedFragment = adapter.getPageItem(selectedTabIndex);
                            clickedFragment.setDraggableTabLayout(this);
                            // This checks the outgoing fragment, before it is swapped, and resets
                            // its scroll once the sheet is no longer fully expanded.
                            if (state != STATE_EXPANDED && currentFragment != null && currentFragment.getScrollY() != 0) {
                                postScrollTop();
                            }
                            if (currentFragment != clickedFragment) {
                                currentFragment = clickedFragment;
                                adapter.getFragmentManager().beginTransaction()
                                        .setCustomAnimations(android.R.anim.fade_in,
                                                android.R.anim.fade_out)
                                        .replace(R.id.tab_fragment, clickedFragment)
                                        .commit();
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Removes the tab bar from layout and drops the bottom padding, so the fragment area reaches
     * the bottom edge; showTab restores both.
     */
    public void hideTab() {
        tabContainer.setPadding(0, 0, 0, 0);
        tabItemContainer.setVisibility(GONE);
    }

    public void showTab() {
        tabContainer.setPadding(0, 0, 0, TAB_HEIGHT);
        tabItemContainer.setVisibility(VISIBLE);
    }

    /**
     * Each animation starts from the current translation, so a new target continues from wherever
     * the sheet is. Cancelling a running animator fires its cancel listener, which sets
     * STATE_DRAGGING, and then its end listener, which sets that old animator's own target state.
     */
    private void animateTranslation(float targetTranslationY, int stateAfterAnimation) {
        if (stateAnimator != null) {
            stateAnimator.cancel();
        }
        stateAnimator =
                ValueAnimator.ofFloat(
                        tabContainer.getTranslationY(), targetTranslationY
                );

        stateAnimator.addUpdateListener(
                animation -> {
                    float value = (float) animation.getAnimatedValue();
                    tabContainer.setTranslationY(value);
                    // Height minus translation is the visible height of the sheet, which is what
                    // listeners receive.
                    onTabScroll(tabContainer.getHeight() - value);
                }
        );

        stateAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (state != STATE_DRAGGING) {
                            updateStateValue(STATE_DRAGGING);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        updateStateValue(stateAfterAnimation);
                    }
                }
        );
        stateAnimator.setDuration((long) (250 * Math.abs(Math.pow(1.01, -Math.abs(lastDY)))));
        stateAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        stateAnimator.start();
    }

    /**
     * scrollOffset is the visible height in pixels. The alpha maps translation linearly onto 81
     * down to 0 between expanded and collapsed and is clamped outside that range; with height 2000
     * and DEFAULT_HEIGHT 900, a translation of 550 gives (1 - 550/1100) * 81, which is 40.
     */
    private void onTabScroll(float scrollOffset) {
        int availableTranslation = tabContainer.getHeight() - DEFAULT_HEIGHT;
        float translation = tabContainer.getHeight() - scrollOffset;

        if (!isLandscape) {
            int alpha = Math.max(
                    0,
                    Math.min(
                            (int) ((1 - translation / availableTranslation) * 81), 81
                    )
            );

            backgroundDrawable.setAlpha(alpha);
        }
        // An exact float match, so it only fires on a frame whose value lands precisely on the
        // hidden position, such as the final frame of a hide animation.
        if (scrollOffset == TAB_HEIGHT && !isDisallowDragging) {
            setDisallowDragging(true);
        }
        if (onTabScrollListener != null) {
            onTabScrollListener.onScroll(scrollOffset);
        }

        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.onTabScroll(scrollOffset);
        }
    }

    /**
     * Picks the nearest resting state from the current translation. Below the collapsed line it
     * compares the distance to that line with the space left below. Above it, it compares against
     * the midpoint between expanded and collapsed: with a collapsed translation of 1100, 600
     * settles collapsed and 400 settles expanded.
     */
    private void settleState() {
        float translationY = tabContainer.getTranslationY();

        if (translationY > tabContainer.getHeight() - DEFAULT_HEIGHT) {
            float topSpace = translationY - (tabContainer.getHeight() - DEFAULT_HEIGHT);
            float bottomSpace = (tabContainer.getHeight() - tabItemContainer.getBottom()) - translationY;

            if (topSpace < bottomSpace) {
                animateTranslation(tabContainer.getHeight() - DEFAULT_HEIGHT, STATE_COLLAPSED);
                postScrollTop();
                // Making this view non-clickable lets touches on the backdrop pass through while
                // the sheet is not expanded; when expanded it is clickable and absorbs them.
                setClickable(false);
            } else {
                animateTranslation(tabContainer.getHeight() - TAB_HEIGHT, STATE_HIDDEN);
                postScrollTop();
                setClickable(false);
            }
        } else {
            if (translationY > (tabContainer.getHeight() - DEFAULT_HEIGHT) - translationY) {
                animateTranslation(tabContainer.getHeight() - DEFAULT_HEIGHT, STATE_COLLAPSED);
                postScrollTop();
                setClickable(false);
            } else {
                animateTranslation(0, STATE_EXPANDED);
                setClickable(true);
            }
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Hidden targets the tab bar's measured height instead of the TAB_HEIGHT constant. In
     * landscape, collapsed maps to fully expanded because there is no intermediate height, and any
     * other value falls through the switch without effect.
     */
    public void setState(@State int state) {
        switch (state) {
            case STATE_HIDDEN:
                animateTranslation(
                        tabContainer.getHeight() - tabItemContainer.getHeight(),
                        state
                );
                postScrollTop();
                setClickable(false);
                break;
            case STATE_COLLAPSED:
                L.e(" 正常高度");
                if (!isLandscape) {
                    animateTranslation(
                            tabContainer.getHeight() - DEFAULT_HEIGHT,
                            state
                    );
                    postScrollTop();
                    setClickable(false);
                } else {
                    L.e("  拖拉高度   ");
                    animateTranslation(0, STATE_EXPANDED);
                    setClickable(true);
                }

                break;
            case STATE_EXPANDED:
                L.e("  拖拉高度   2");
                animateTranslation(0, state);
                setClickable(true);
                break;
        }
    }

    public void setOnTabScrollListener(OnTabScrollListener onTabScrollListener) {
        this.onTabScrollListener = onTabScrollListener;
    }

    /**
     * The adapter must not be null. The back-reference set here is what notifyDataSetChanged uses
     * to rebuild the tabs.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        this.adapter.tabLayout = this;
        invalidateTab();
    }

    /**
     * Receives the sheet's visible height in pixels on every animation frame.
     */
    public interface OnTabScrollListener {
        void onScroll(float value);
    }

    public interface OnTabSelectedListener {
        void onTabSelect(int index);
    }

    public interface OnTabSele {
        void onSele(float value);
    }

    /**
     * Contract for the tab content: icons and colors are read per index, and getPageItem should
     * return a stable instance per index so repeat clicks don't commit a new transaction.
     */
    public abstract static class Adapter {

        public abstract TabBaseFragment getPageItem(int index);

        public abstract int getItemCount();

        public abstract Drawable getTabIcon(int index);

        public abstract Drawable getSelectIcon(int index);

        public abstract int getTabActiveColor(int index);

        /**
         * 初始默认选择的 Tab 索引
         *
         * @return 默认索引
         */
        public abstract int getDefaultSelectIndex();

        public abstract FragmentManager getFragmentManager();

        private DraggableTab tabLayout;

        /**
         * Valid only after the adapter has been passed to setAdapter, since tabLayout is assigned
         * there.
         */
        public void notifyDataSetChanged() {
            tabLayout.invalidateTab();
        }
    }

}
