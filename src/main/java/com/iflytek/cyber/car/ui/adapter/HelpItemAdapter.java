/*
 * Lists the example phrases of a single Help entry, one item_help_example row per entry in
 * help.getItems(), each showing that item's text.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cyber.car.model.version.Help;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

public class HelpItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Must be non-null with a non-null items list, because both count and bind read it without
     * checks.
     */
    private Help help;
    private Context context;

    public HelpItemAdapter(Context context, Help help) {
        L.e("有这里吗");
        this.help = help;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_help_example) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_example, parent, false);
            return new HelpHolder(itemView);
        } else {
            throw new NullPointerException("ItemViewType must be R.layout.item_help");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_help_example) {
            HelpHolder helpHolder = (HelpHolder) holder;
            // Only one view type exists, so position maps straight to the items list: row 0 shows
            // item 0.
            final Help.ItemsBean item = help.getItems().get(position);
            helpHolder.exampleText.setText(item.getItem());

        }
    }

    @Override
    public int getItemCount() {
        // Serializes the whole Help to JSON for the log each time RecyclerView asks for the count.
        L.e("help:" + new Gson().toJson(help));
        return help.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout id, which onCreateViewHolder checks against.
        return R.layout.item_help_example;
    }

    class HelpHolder extends RecyclerView.ViewHolder {

        TextView exampleText;

        HelpHolder(View itemView) {
            super(itemView);
            exampleText = itemView.findViewById(R.id.text_example);
        }
    }


}
