/*
 * Shows alternative navigation routes in a RecyclerView and tracks which one is selected. setData
 * supplies a map of AMapNaviPath keyed by route id, plus an array that fixes the display order, so
 * row i shows the path stored under routeIds[i]. Each row shows the route label and the total
 * time, plus the length with the summed traffic-light count when there are any lights. Tapping a
 * row moves the selection, rebinds every row so only the new one is highlighted, and reports the
 * position to the listener.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.iflytek.cyber.car.navi.NaviUtils;
import com.iflytek.cyber.headset.R;

import java.util.Map;

public class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.RouteListHolder> {

    private Map<Integer, AMapNaviPath> paths;
    private int[] routeIds;
    /**
     * An index into routeIds, not a route id; it starts at the first row and changes only on row
     * clicks.
     */
    private int selectPosition = 0;

    private OnPageSelectListener onPageSelectListener;

    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }

    /**
     * Stores both references without notifying; routeIds decides the row count, and an id with no
     * map entry leaves its row unbound.
     */
    public void setData(Map<Integer, AMapNaviPath> paths, int[] routeIds) {
        this.paths = paths;
        this.routeIds = routeIds;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @NonNull
    @Override
    public RouteListHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_navigation_info, viewGroup, false);
        return new RouteListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RouteListHolder holder, int position) {
        AMapNaviPath path = paths.get(routeIds[holder.getAdapterPosition()]);
        // A route id with no path in the map leaves the holder's views as they were.
        if (path != null) {
            Context context = holder.itemView.getContext();

            holder.tvLabel.setText(path.getLabels());
            holder.tvAllTime.setText(NaviUtils.formatTime(path.getAllTime()));

            String length = NaviUtils.formatLength(context, path.getAllLength());
            int trafficLightCount = 0;
            // Lights are summed over all steps, e.g. steps with 2, 0 and 3 lights give 5; a total
            // of 0 shows the length alone.
            for (AMapNaviStep step : path.getSteps()) {
                trafficLightCount += step.getTrafficLightNumber();
            }
            if (trafficLightCount > 0) {
                holder.tvLength.setText(String.format(context.getString(R.string.format_length_and_light),
                        length, trafficLightCount));
            } else {
                holder.tvLength.setText(length);
            }

            if (position == selectPosition) {
                holder.itemContent.setSelected(true);
            } else {
                holder.itemContent.setSelected(false);
            }

            holder.itemContent.setOnClickListener((view) -> {
                // notifyDataSetChanged rebinds all rows, so the previously selected row is drawn
                // unselected.
                selectPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelected(selectPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Before setData is called there are no rows.
        return routeIds != null ? routeIds.length : 0;
    }

    class RouteListHolder extends RecyclerView.ViewHolder {

        LinearLayout itemContent;
        TextView tvLength;
        TextView tvLabel;
        TextView tvAllTime;

        public RouteListHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            tvLength = itemView.findViewById(R.id.all_length);
            tvAllTime = itemView.findViewById(R.id.all_time);
            tvLabel = itemView.findViewById(R.id.route_label);
        }
    }

    public interface OnPageSelectListener {
        void onPageSelected(int position);
    }
}
