/*
 * Builds the dial pad in code as a vertical LinearLayout of equal-width rows, each keyHeight tall.
 * init adds one row per three entries of KEYS and then the action row; every key is a TextView
 * made by createKey. Clicks go only to the DialPanelCallback set through setCallback, which
 * receives each digit or symbol, the dial tap, and a delete or long-press delete. With no callback
 * set, the keys do nothing.
 */
package com.iflytek.cyber.car.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.device.phone.ScreenUtils;

/**
 * The dial pad: 12 keys (1-9, *, 0, #) in four rows, then a row with the dial key and the delete
 * key. A long press on delete clears the number. Each key's tag is its text ("dial" and "delete"
 * for the two action keys).
 */
public class DialPanelView extends LinearLayout {

    /**
     * Read three at a time, so this order is the on-screen order from the top row down.
     */
    private static final String[] KEYS = new String[]{
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "*", "0", "#"
    };

    /**
     * Each key checks it at click time, so it can be set or replaced after construction.
     */
    private DialPanelCallback callback;

    public DialPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Row height in pixels from 56 dp; the dial key's corner radius uses it too.
        int keyHeight = ScreenUtils.dpToPx(56);

        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at indices 0, 3, 6 and 9, giving four rows of three.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight));
            }
            // Copied to a final local so each listener sends its own key.
            final String key = KEYS[i];
            TextView keyView = createKey(context, key, Color.BLACK);
            // Larger than the 18 sp that createKey sets for the action keys.
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            keyView.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onKeyAppend(key);
                }
            });
            // Width 0 with weight 1 splits each row into three equal cells.
            row.addView(keyView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setOrientation(HORIZONTAL);
        actionRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(actionRow, new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight));

        // Left cell stays empty so the dial key sits under the middle column.
        actionRow.addView(new TextView(context), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        TextView dialView = createKey(context, "拨号", Color.WHITE);
        // Replaces the tag createKey set from the text.
        dialView.setTag("dial");
        GradientDrawable dialBackground = new GradientDrawable();
        dialBackground.setColor(Color.parseColor("#2E7D32"));
        // Half the row height rounds both ends fully.
        dialBackground.setCornerRadius(keyHeight / 2f);
        dialView.setBackground(dialBackground);
        dialView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDialClick();
            }
        });
        actionRow.addView(dialView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        TextView deleteView = createKey(context, "删除", Color.DKGRAY);
        // Replaces the tag createKey set from the text.
        deleteView.setTag("delete");
        deleteView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onKeyDelete();
            }
        });
        deleteView.setOnLongClickListener(v -> {
            if (callback != null) {
                callback.onKeyDeleteLongClick();
            }
            // true consumes the long press, so the plain delete click does not also fire.
            return true;
        });
        actionRow.addView(deleteView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private TextView createKey(Context context, String text, int textColor) {
        TextView keyView = new TextView(context);
        keyView.setText(text);
        // Digit keys keep this tag.
        keyView.setTag(text);
        keyView.setTextColor(textColor);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keyView.setGravity(Gravity.CENTER);
        keyView.setClickable(true);
        TypedValue outValue = new TypedValue();
        // The theme's touch feedback background is used when it resolves; otherwise the key keeps
        // no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            keyView.setBackgroundResource(outValue.resourceId);
        }
        return keyView;
    }

    public void setCallback(DialPanelCallback callback) {
        this.callback = callback;
    }

    public interface DialPanelCallback {
        void onDialClick();

        void onKeyAppend(String c);

        void onKeyDelete();

        void onKeyDeleteLongClick();
    }
}
