/*
 * Builds a music home list. Its first row is a banner with a search box and a horizontal banner
 * strip, followed by one row per song group showing the group's name and a nested list of its
 * songs. View types are the layout ids themselves, so getItemViewType and onCreateViewHolder must
 * agree on those ids. Song taps in a group's nested list reach the outer listener with that
 * group's type added, and tapping the search box opens MusicSearchActivity.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongGroups;
import com.iflytek.cyber.car.ui.activity.MusicSearchActivity;
import com.iflytek.cyber.headset.R;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at bind and count time; setting it calls no notify, so the list shows the new groups
     * only after a refresh.
     */
    private SongGroups groups;

    public void setGroups(SongGroups groups) {
        this.groups = groups;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }

    private OnGroupItemClickListener onGroupItemClickListener;

    class GroupHolder extends RecyclerView.ViewHolder {

        TextView title;
        RecyclerView recyclerView;
        /**
         * One nested adapter per holder, created once and refilled for each group bound to this
         * holder.
         */
        GroupItemAdapter adapter;

        GroupHolder(View itemView) {
            super(itemView);
            adapter = new GroupItemAdapter();
            title = itemView.findViewById(R.id.category_title);
            recyclerView = itemView.findViewById(R.id.album_list);
        }

        void setupAdapter(List<Song> songs) {
            adapter.setItems(songs);
            // Setting the adapter again after changing its items makes the nested RecyclerView
            // redraw from the new list.
            recyclerView.setAdapter(adapter);
        }
    }


    class BannerHolder extends RecyclerView.ViewHolder {

        FrameLayout searchLayout;

        /**
         * Field initializers run after super(itemView), so itemView is already set when the layout
         * manager reads its context.
         */
        private BannerAdapter adapter = new BannerAdapter();
        private LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        BannerHolder(View itemView) {
            super(itemView);
            searchLayout = itemView.findViewById(R.id.search_container);
            RecyclerView bannerList = itemView.findViewById(R.id.banner_list);
            bannerList.setLayoutManager(layoutManager);
            bannerList.setAdapter(adapter);
        }

        void setBannerList(List<Song> banners) {
            adapter.setItems(banners);


        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_music_group_type) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_group_type, parent, false);
            return new GroupHolder(itemView);
        } else if (viewType == R.layout.item_music_group_banner){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_group_banner, parent, false);
            return new BannerHolder(itemView);
        } else {
            throw new NullPointerException("ItemViewType must be R.layout.item_music_group_type or R.layout.item_music_group_banner");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_music_group_type) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // Row 0 is the banner, so row n shows group n-1: row 3 binds the third group, at index
            // 2.
            final SongGroups.Group group = groups.groups.get(position - 1);
            groupHolder.title.setText(group.name);
            groupHolder.setupAdapter(group.items);
            // Re-registered on every bind, so the callback carries the type of the group now in
            // this holder, not one bound earlier.
            groupHolder.adapter.setOnGroupItemClickListener((view, item) -> {
                if (onGroupItemClickListener != null) {
                    onGroupItemClickListener.onGroupItemClick(view, item, group.type);
                }
            });
        } else if (getItemViewType(position) == R.layout.item_music_group_banner) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            // Passes the whole banners list to the strip's adapter on each bind.
            bannerHolder.setBannerList(groups.banners);
            Context context = bannerHolder.itemView.getContext();
            bannerHolder.searchLayout.setOnClickListener((view) -> {
                context.startActivity(new Intent(context, MusicSearchActivity.class));
            });
        }
    }

    @Override
    public int getItemCount() {
        if (groups == null) {
            return 0;
        }
        // The banner row (it holds the search box) is always row 0, so it is always counted: 3
        // groups give 4 rows. groups.groups must not be null.
        return groups.groups.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the banner; every later position is a group row.
        if(position == 0){
            return R.layout.item_music_group_banner;
        }
        return R.layout.item_music_group_type;
    }

    public interface OnGroupItemClickListener {
        void onGroupItemClick(View view, Song song, String type);
    }
}
