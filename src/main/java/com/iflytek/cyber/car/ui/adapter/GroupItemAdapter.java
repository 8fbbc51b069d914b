/*
 * Shows the songs of one music group as cells, each with a cover that Glide loads from the song's
 * image and the song's name. GroupAdapter creates one per group row, sets its items and registers
 * a listener. That listener receives the cell view and the tapped Song.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.headset.R;

import java.util.List;

public class GroupItemAdapter extends RecyclerView.Adapter<GroupItemAdapter.GroupItemHolder> {

    /**
     * Null until setItems is called, which gives zero cells.
     */
    private List<Song> items;
    private OnGroupItemClickListener onGroupItemClickListener;

    /**
     * Sets the list without notifying; GroupAdapter follows it with setAdapter to redraw.
     */
    public void setItems(List<Song> items) {
        this.items = items;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }

    class GroupItemHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        public GroupItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_album);
            title = itemView.findViewById(R.id.album_title);
        }
    }

    @NonNull
    @Override
    public GroupItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_group_item, parent, false);
        return new GroupItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupItemHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final Song item = items.get(position);
        Glide.with(context).load(item.image)
                .into(holder.cover);
        holder.title.setText(item.name);
        // The handler captures this bind's Song and reports the whole cell view, not the view
        // passed to the lambda.
        holder.itemView.setOnClickListener((view) -> {
            if (onGroupItemClickListener != null) {
                onGroupItemClickListener.onItemClick(holder.itemView, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Package-private, so only classes in this package, such as GroupAdapter, can implement it.
     */
    interface OnGroupItemClickListener {
        void onItemClick(View view, Song song);
    }
}
