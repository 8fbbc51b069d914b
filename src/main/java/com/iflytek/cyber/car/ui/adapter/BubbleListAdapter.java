/*
 * Lists the options of an action-list bubble as numbered rows, each showing an Item's title and an
 * optional subtitle line. Row 0 can show a countdown: startCountDown sets a flag and rebinds that
 * row, and its CountDownView then runs for countDown. When it finishes, it reports items[0] to the
 * countdown listener. close() moves lastIndex from -1 to 0. That stops countdown callbacks, clears
 * both listeners, and makes row 0's next bind highlight it and send it a synthetic touch if no row
 * was tapped. countDown is read only at bind time, so it must be set before startCountDown rebinds
 * row 0.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.ui.view.CountDownView;
import com.iflytek.cyber.car.ui.view.bubble.model.ActionListBubble.Item;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

public class BubbleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Item[] items;
    private int count;
    private long countDown;
    /**
     * -1 while the list is active; close() sets it to 0, the only other value assigned, which
     * marks row 0 as the chosen row.
     */
    private int lastIndex = -1;
    /**
     * Set only by startCountDown; row 0 shows no countdown before that.
     */
    private boolean countDownStarted = false;
    /**
     * Becomes true on any row tap and is never reset, so after a real tap close() does not
     * synthesize another touch.
     */
    private boolean isItemClick = false;

    public Item[] getItems() {
        return items;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    private OnCountDownListener onCountDownListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemContent;
        CountDownView countDownView;
        TextView index;
        TextView address;
        TextView addressLine;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            countDownView = itemView.findViewById(R.id.count_down_view);
            index = itemView.findViewById(R.id.index);
            address = itemView.findViewById(R.id.address);
            addressLine = itemView.findViewById(R.id.address_line);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_options, parent, false);
        return new BubbleListAdapter.ItemViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Item item);
    }

    public interface OnCountDownListener {
        void onCountDownFinish(View view, Item item);
    }

    public void setCountDown(long countDown) {
        this.countDown = countDown;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final BubbleListAdapter.ItemViewHolder itemHolder = (BubbleListAdapter.ItemViewHolder) holder;
        // Rows map one to one onto items; the index label uses the adapter position plus one, so
        // the first row reads 1 and the third reads 3.
        final Item item = items[position];
        //计算index
        itemHolder.index.setText(String.valueOf(itemHolder.getAdapterPosition() + 1));
        itemHolder.address.setText(item.title);
        itemHolder.addressLine.setText(item.subTitle);
        itemHolder.itemContent.setOnClickListener(v -> {
            isItemClick = true;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, item);
            }
        });
        //监听倒计时结束
        itemHolder.countDownView.setOnCountListener(() -> {
            // Registered on every row, but the callback fires only while lastIndex is -1, and it
            // always reports items[0] whichever row's view finished.
            if (onCountDownListener != null &&
                    lastIndex == -1) {
                onCountDownListener.onCountDownFinish(itemHolder.countDownView, items[0]);
            }
        });
        //设置标题副标题没有的时候隐藏
        if (TextUtils.isEmpty(item.subTitle)) {
            itemHolder.addressLine.setVisibility(View.GONE);
        } else {
            itemHolder.addressLine.setVisibility(View.VISIBLE);
        }
        //设置倒计时
        if (itemHolder.getAdapterPosition() == 0 &&
                lastIndex == -1 &&
                countDown > 0 &&
                countDownStarted) {
            // Reached only for row 0, before close(), with a positive countDown and after
            // startCountDown; in every other case the view is hidden, so a recycled holder shows
            // no stale timer.
            itemHolder.countDownView.setVisibility(View.VISIBLE);
            // Each rebind of row 0 cancels the view's current run and calls start again with the
            // full countDown value.
            itemHolder.countDownView.cancel();
            L.e("ActionListBubbleListAdapter   countDown== " + countDown);
            itemHolder.countDownView.start(countDown);
        } else {
            itemHolder.countDownView.setVisibility(View.GONE);
        }
        // True only after close(), and then only for row 0. The listener is cleared first, so any
        // click the synthetic touch below produces reaches no callback.
        if (lastIndex == position) {
            onItemClickListener = null;
            if (!isItemClick) {
                // Builds a down event and an up event at half the screen width to the right of the
                // row's left edge and at its top, then dispatches both to the row.
                long startTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 300;
                float x = itemHolder.itemContent.getX() + ScreenUtils.getWidth(itemHolder.itemView.getContext()) / 2;
                float y = itemHolder.itemContent.getY();
                int metaState = 0;
                MotionEvent downEvent = MotionEvent.obtain(startTime, eventTime,
                        MotionEvent.ACTION_DOWN, x, y, metaState);
                itemHolder.itemContent.dispatchTouchEvent(downEvent);
                L.e("ActionListBubbleListAdapter  eventTime= " + eventTime);
                MotionEvent upEvent = MotionEvent.obtain(startTime,
                        eventTime + 5000,
                        MotionEvent.ACTION_UP, x, y, metaState);
                itemHolder.itemContent.dispatchTouchEvent(upEvent);
            }
            //没有选中XX颜色，选中XX颜色
            itemHolder.itemContent.setBackgroundColor(ContextCompat.getColor(itemHolder.itemView.getContext(), R.color.windowBackground));
        } else {
            itemHolder.itemContent.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * Marks row 0 as chosen without calling notify; the highlight and synthetic touch appear on
     * the next bind of row 0.
     */
    public void close() {
        lastIndex = 0;
        onCountDownListener = null;
        onItemClickListener = null;
    }

    /**
     * notifyItemChanged(0) rebinds only the first row, which is the only row where the countdown
     * can start.
     */
    public void startCountDown() {
        countDownStarted = true;
        notifyItemChanged(0);
    }

    public boolean isStartedCountDown() {
        return countDownStarted;
    }
}
