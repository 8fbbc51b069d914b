/*
 * Four route-preference tiles (congestion, avoid speed, avoid cost, high speed) whose selection is
 * stored as booleans through PreferenceManager. Each click flips a stored flag, reveals or hides
 * the tile's image children with a circular animation centred on the last touch, and sends a local
 * ACTION_UPDATE_PREFERENCE broadcast. High speed excludes avoid speed and avoid cost: selecting
 * one side forces the other off. onFinishInflate must run first; it wires the tiles and, after
 * layout, sizes them and loads the stored state. Clicks stay disabled while an animation runs.
 */
package com.iflytek.cyber.car.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cyber.headset.R;
import com.iflytek.cyber.car.database.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class RoutePreferenceLayout extends LinearLayout implements View.OnClickListener {

    private ViewGroup congestion;
    private ViewGroup avoidSpeed;
    private ViewGroup avoidCost;
    private ViewGroup highSpeed;
    /**
     * Last touch position in this layout's coordinates, recorded in onInterceptTouchEvent and used
     * as the centre of the reveal.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    private Context context;

    public RoutePreferenceLayout(Context context) {
        this(context, null);
    }

    public RoutePreferenceLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoutePreferenceLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView title = findViewById(R.id.title);
        title.setTextSize(16);

        congestion = findViewById(R.id.congestion);
        congestion.setOnClickListener(this);
        avoidSpeed = findViewById(R.id.avoid_speed);
        avoidSpeed.setOnClickListener(this);
        avoidCost = findViewById(R.id.avoid_cost);
        avoidCost.setOnClickListener(this);
        highSpeed = findViewById(R.id.high_speed);
        highSpeed.setOnClickListener(this);

        // post runs after layout, when widths are known. Each tile's height is set to the
        // congestion tile's width, so a 120 px wide tile makes all four 120 px tall.
        congestion.post(() -> {
            int height = congestion.getWidth();
            Set<View> tiles = new HashSet<>();
            tiles.add(congestion);
            tiles.add(avoidCost);
            tiles.add(avoidSpeed);
            tiles.add(highSpeed);

            for (View view : tiles) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            }

            // Stored state is applied only after sizing, inside the same posted task.
            setupPreference();
        });
    }

    /**
     * The keys must match those written in onClick exactly, including
     * "route_preference_hight_speed" as spelled.
     */
    public void setupPreference() {
        boolean isCongestionSelected = PreferenceManager.getBoolean(context,
                "route_preference_congestion");
        initSelectedState(congestion, isCongestionSelected);

        boolean isAvoidSpeedSelected = PreferenceManager.getBoolean(context,
                "route_preference_avoid_speed");
        initSelectedState(avoidSpeed, isAvoidSpeedSelected);

        boolean isCostSelected = PreferenceManager.getBoolean(context,
                "route_preference_cost");
        initSelectedState(avoidCost, isCostSelected);

        boolean isHighSpeedSelected = PreferenceManager.getBoolean(context,
                "route_preference_hight_speed");
        initSelectedState(highSpeed, isHighSpeedSelected);
    }

    @Override
    public void onClick(View v) {
        // The third argument is the state to flip from. Passing the current state toggles the
        // tile; passing true always forces it off. For example, tapping avoid speed while it is
        // off turns it on and forces high speed off, even if high speed was already off.
        switch (v.getId()) {
            case R.id.congestion:
                if (!congestion.isSelected()) {
                    setSelected(congestion, "route_preference_congestion", false);
                } else {
                    setSelected(congestion, "route_preference_congestion", true);
                }
                break;
            case R.id.avoid_speed:
                if (!avoidSpeed.isSelected()) {
                    setSelected(avoidSpeed, "route_preference_avoid_speed", false);
                    setSelected(highSpeed, "route_preference_hight_speed", true);
                } else {
                    setSelected(avoidSpeed, "route_preference_avoid_speed", true);
                }
                break;
            case R.id.avoid_cost:
                if (!avoidCost.isSelected()) {
                    setSelected(avoidCost, "route_preference_cost", false);
                    setSelected(highSpeed, "route_preference_hight_speed", true);
                } else {
                    setSelected(avoidCost, "route_preference_cost", true);
                }
                break;
            case R.id.high_speed:
                if (!highSpeed.isSelected()) {
                    setSelected(highSpeed, "route_preference_hight_speed", false);
                    setSelected(avoidSpeed, "route_preference_avoid_speed", true);
                    setSelected(avoidCost, "route_preference_cost", true);
                } else {
                    setSelected(highSpeed, "route_preference_hight_speed", true);
                }
                break;
        }
    }

    /**
     * Flips the tile from its current selection.
     */
    private void setSelected(ViewGroup group, String key) {
        setSelected(group, key, group.isSelected());
    }

    /**
     * Sets the view and its preference to !wasSelected and sends one broadcast per call, so a click
     * that clears conflicting tiles sends two or three.
     */
    private void setSelected(ViewGroup group, String key, boolean wasSelected) {
        group.setSelected(!wasSelected);
        // Only ImageView children are animated; other children keep their visibility.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                if (!wasSelected) {
                    enterAnim((ImageView) child);
                } else {
                    exitAnim((ImageView) child);
                }
            }
        }
        PreferenceManager.putBoolean(context, key, !wasSelected);
        updatePreferenceSettings();
    }

    /**
     * Both the listener and clickability are removed. enableClick only restores listeners, and
     * setting a listener makes the view clickable again.
     */
    private void disableClick() {
        congestion.setOnClickListener(null);
        congestion.setClickable(false);
        avoidCost.setOnClickListener(null);
        avoidCost.setClickable(false);
        avoidSpeed.setOnClickListener(null);
        avoidSpeed.setClickable(false);
        highSpeed.setOnClickListener(null);
        highSpeed.setClickable(false);
    }

    private void enableClick() {
        congestion.setOnClickListener(this);
        avoidCost.setOnClickListener(this);
        avoidSpeed.setOnClickListener(this);
        highSpeed.setOnClickListener(this);
    }

    /**
     * The view is made visible before the reveal so the growing circle is drawn.
     */
    private void enterAnim(final View view) {
        disableClick();
        view.setVisibility(VISIBLE);

        int width = view.getWidth();
        int height = view.getHeight();

        Point relativePoint = getRelativePoint(view);
        // The touch point is converted from layout coordinates to view-local ones by subtracting
        // the view's offset within this layout.
        int centerY = (int) (lastTouchY - relativePoint.y);
        int centerX = (int) (lastTouchX - relativePoint.x);
        int distanceToRight = width - centerX;
        int distanceToBottom = height - centerY;

        float startRadius = 0f;
        // Largest of the distances from the centre to the four corners. For a 100×60 view touched
        // at (30,20): bottom-right sqrt(70²+40²)≈80.6 is the largest, giving 80 after truncation.
        float endRadius = (int) Math.max(Math.max(Math.sqrt(distanceToRight * distanceToRight + distanceToBottom * distanceToBottom), Math.sqrt(centerX * centerX + centerY * centerY)),
                Math.max(Math.sqrt(distanceToRight * distanceToRight + centerY * centerY), Math.sqrt(centerX * centerX + distanceToBottom * distanceToBottom)));

        final Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        circularReveal.setDuration(200);
        // The tag marks the view as animating, so initSelectedState leaves its visibility alone
        // until the listener clears the tag.
        view.setTag(circularReveal);
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(null);
                enableClick();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setTag(null);
                enableClick();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        circularReveal.start();
    }

    /**
     * Sums left and top offsets up the parent chain until this layout is reached. For example, an
     * image at left 10 inside a tile at left 40 gives x = 50. If the view is not inside this
     * layout, the walk stops at the root.
     */
    private Point getRelativePoint(View view) {
        Point point = new Point();
        int xOffset = 0;
        int yOffset = 0;
        View parent = view;
        while (parent.getParent() != null) {
            xOffset += parent.getLeft();
            yOffset += parent.getTop();
            parent = (View) parent.getParent();
            if (parent == RoutePreferenceLayout.this) {
                break;
            }
        }
        point.x = xOffset;
        point.y = yOffset;
        return point;
    }

    /**
     * The reverse of enterAnim: the circle shrinks from the corner radius to 0, and the view
     * becomes GONE on end or cancel.
     */
    private void exitAnim(final View view) {
        disableClick();
        int width = view.getWidth();
        int height = view.getHeight();

        Point relativePoint = getRelativePoint(view);
        int centerY = (int) (lastTouchY - relativePoint.y);
        int centerX = (int) (lastTouchX - relativePoint.x);
        int distanceToRight = width - centerX;
        int distanceToBottom = height - centerY;

        float endRadius = (int) Math.max(Math.max(Math.sqrt(distanceToRight * distanceToRight + distanceToBottom * distanceToBottom), Math.sqrt(centerX * centerX + centerY * centerY)),
                Math.max(Math.sqrt(distanceToRight * distanceToRight + centerY * centerY), Math.sqrt(centerX * centerX + distanceToBottom * distanceToBottom)));

        final Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, endRadius, 0f);
        view.setTag(circularReveal);
        circularReveal.setDuration(200);
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(GONE);
                view.setTag(null);
                enableClick();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(GONE);
                view.setTag(null);
                enableClick();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        circularReveal.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event passing through is recorded. Returning super keeps children receiving the
        // touch, so the click that follows sees this position.
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Applies stored state without animation, without writing preferences and without
     * broadcasting.
     */
    private void initSelectedState(ViewGroup group, boolean isSelected) {
        group.setSelected(isSelected);
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                if (imageView.getTag() == null || !(imageView.getTag() instanceof Animator)) {
                    imageView.setVisibility(isSelected ? VISIBLE : GONE);
                }
            }
        }
    }

    private void updatePreferenceSettings() {
        // The broadcast carries no extras, so receivers must read the preferences themselves.
        Intent intent = new Intent("ACTION_UPDATE_PREFERENCE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
