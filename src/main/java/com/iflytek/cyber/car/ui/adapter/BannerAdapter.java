package com.iflytek.cyber.car.ui.adapter;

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

/**
 * The banner songs at the top of the music groups, each a cover with its name.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerItemHolder> {

    private List<Song> items;

    public void setItems(List<Song> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class BannerItemHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        BannerItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_album);
            title = itemView.findViewById(R.id.album_title);
        }
    }

    @NonNull
    @Override
    public BannerItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_group_item, parent, false);
        return new BannerItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerItemHolder holder, int position) {
        Song item = items.get(position);
        Glide.with(holder.itemView.getContext()).load(item.image)
                .into(holder.cover);
        holder.title.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
