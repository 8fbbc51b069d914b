/*
 * Lists recent calls in a RecyclerView, or a single placeholder row when no list is set or the
 * list is empty. getItemCount and getItemViewType test the same empty condition, so the
 * placeholder always appears alone, as a count of 1 with VIEW_TYPE_EMPTY. Call rows show the
 * contact name, or the phone number when the name is empty, above a time formatted relative to
 * today. Clicks look up the call at the holder's current adapter position and pass the view, the
 * position and the call to the listener.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cyber.car.database.entity.RecentCall;
import com.iflytek.cyber.headset.R;

import java.util.List;

import org.joda.time.DateTime;

public class PhoneTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CALL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private OnItemClickListener onItemClickListener;

    /**
     * Replaced wholesale by setRecentCalls, which does not notify, so the caller has to refresh
     * the RecyclerView after setting it.
     */
    private List<RecentCall> recentCalls;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CALL:
                return new CallViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.item_recent_call, viewGroup, false));
            case VIEW_TYPE_EMPTY:
                return new CommonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.view_phone_empty, viewGroup, false));
            // Unknown view types fall back to the empty placeholder layout instead of failing.
            default:
                return new CommonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.view_phone_empty, viewGroup, false));
        }
    }

    public List<RecentCall> getRecentCalls() {
        return recentCalls;
    }

    public void setRecentCalls(List<RecentCall> recentCalls) {
        this.recentCalls = recentCalls;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, chosen only by whether there are any calls at all.
        if (recentCalls == null || recentCalls.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_CALL;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CallViewHolder) {
            CallViewHolder callViewHolder = (CallViewHolder) viewHolder;
            RecentCall call = recentCalls.get(position);
            // An empty or null name falls back to the number, so a call with no saved name shows
            // its phone digits.
            callViewHolder.tvFirstLine.setText(TextUtils.isEmpty(call.name) ? call.phone : call.name);
            callViewHolder.tvSecondLine.setText(formatDate(call.time));
        }
    }

    @Override
    public int getItemCount() {
        return recentCalls == null || recentCalls.size() == 0 ? 1 : recentCalls.size();
    }

    /**
     * Picks a pattern by comparing calendar dates in the default time zone: the same day gives
     * HH:mm, the day before gives '昨天 HH:mm', and anything else gives yyyy/MM/dd. For example, a
     * call at 23:50 on the previous day renders as '昨天 23:50', while a call from two days back
     * shows only its date.
     */
    private static String formatDate(long timestamp) {
        DateTime dateTime = new DateTime(timestamp);
        DateTime now = new DateTime();

        StringBuilder pattern = new StringBuilder();

        if (dateTime.toLocalDate().equals(now.toLocalDate())) {
            pattern.append("HH:mm");
        } else if (dateTime.toLocalDate().plusDays(1).equals(now.toLocalDate())) {
            pattern.append("昨天 HH:mm");
        } else {
            pattern.append("yyyy/MM/dd");
        }

        return TextUtils.isEmpty(pattern.toString()) ? null : dateTime.toString(pattern.toString());
    }

    private class CallViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFirstLine;
        private TextView tvSecondLine;

        CallViewHolder(View view) {
            super(view);

            tvFirstLine = view.findViewById(R.id.recent_call_first_line);
            tvSecondLine = view.findViewById(R.id.recent_call_second_line);

            view.setOnClickListener((v) -> {
                // The last check skips clicks while getAdapterPosition() reports NO_POSITION,
                // for example during a pending layout.
                if (onItemClickListener != null && getAdapterPosition() <= recentCalls.size()
                        && getAdapterPosition() > RecyclerView.NO_POSITION) {
                    // Reads the call at the current adapter position rather than the one at bind
                    // time, so the listener gets the row's present data.
                    RecentCall recentCall = recentCalls.get(getAdapterPosition());
                    onItemClickListener.onItemClick(v, getAdapterPosition(), recentCall);
                }
            });
        }
    }

    private class CommonViewHolder extends RecyclerView.ViewHolder {

        CommonViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the clicked view, its adapter position and the call at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View clickedView, int position, RecentCall recentCall);
    }
}
