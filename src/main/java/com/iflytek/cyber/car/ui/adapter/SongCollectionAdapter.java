/*
 * Shows a collection of songs, each with a cover image loaded by Glide from the song's image field
 * and the song name as its title. The list comes in through a constructor or setCollectionItems,
 * and a null list gives zero rows; clicks pass the bound Song to the listener.
 */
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

public class SongCollectionAdapter extends RecyclerView.Adapter<SongCollectionAdapter.CollectionHolder> {

    /**
     * Held by reference; setCollectionItems does not notify, so a refresh call has to follow it.
     */
    private List<Song> collectionItems;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setCollectionItems(List<Song> collectionItems) {
        this.collectionItems = collectionItems;
    }

    public SongCollectionAdapter() {
    }

    public SongCollectionAdapter(List<Song> collectionItems) {
        this.collectionItems = collectionItems;
    }

    @NonNull
    @Override
    public CollectionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_collection, viewGroup, false);
        return new CollectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionHolder collectionHolder, int position) {
        // The position indexes the list directly, because there are no header or footer rows.
        Song song = collectionItems.get(position);
        // Loading into the holder's ImageView on every bind replaces the cover left from the
        // holder's previous song.
        Glide.with(collectionHolder.itemView.getContext())
                .load(song.image)
                .into(collectionHolder.ivCover);
        collectionHolder.title.setText(song.name);

        // The listener is set again on each bind, so a reused holder reports the song it now
        // shows.
        collectionHolder.itemView.setOnClickListener((view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(song);
            }
        }));
    }

    @Override
    public int getItemCount() {
        return collectionItems != null ? collectionItems.size() : 0;
    }

    class CollectionHolder extends RecyclerView.ViewHolder {

        ImageView ivCover;
        TextView title;

        public CollectionHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_album);
            title = itemView.findViewById(R.id.album_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Song song);
    }
}
