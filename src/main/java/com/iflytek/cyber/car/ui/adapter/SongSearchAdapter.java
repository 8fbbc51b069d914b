/*
 * Shows a ranked list of songs with a trailing footer row that can show a loading spinner, with no
 * header row. With n songs there are n + 1 rows and the footer is at index n; with no list, no
 * items or an empty list, the footer is the only row. appendSongs grows the shared SongList in
 * place, and loadingFinish rebinds the footer. The song matched by audioItemId shows a playing
 * icon in place of its rank, and songs not marked available are greyed out and ignore clicks.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongList;
import com.iflytek.cyber.headset.R;

import java.util.List;

public class SongSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller by reference; its items list is read live when counting, binding and
     * appending.
     */
    private SongList songList;

    private OnItemClickListener onItemClickListener;

    private boolean isFinished = false;

    /**
     * Id of the song shown as playing; rows compare it with TextUtils.equals against each song id.
     */
    private String audioItemId;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSongList(SongList songList) {
        this.songList = songList;
    }

    public SongList getSongList() {
        return songList;
    }

    /**
     * Adds to songList.items in place without notifying, so songList and its items have to be set
     * already; a null or empty argument is ignored.
     */
    public void appendSongs(List<Song> list) {
        if (list != null && list.size() > 0) {
            songList.items.addAll(list);
        }
    }

    /**
     * The footer sits at index items.size(), so only that row is rebound; with no items the lone
     * footer stays hidden, so nothing is rebound.
     */
    public void loadingFinish(boolean isFinished) {
        this.isFinished = isFinished;
        if (songList != null && songList.items != null) {
            if (songList.items.size() > 0) {
                notifyItemChanged(songList.items.size());
            }
        }
    }

    public void setAudioItemId(String id) {
        this.audioItemId = id;
    }

    /**
     * Unlike setAudioItemId, this rebinds every row so the playing icon moves to the new song.
     */
    public void updateItemPlayState(String id) {
        this.audioItemId = id;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == R.layout.item_song) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false);
            return new SongHolder(view);
        } else if (viewType == R.layout.item_music_search_footer) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_music_search_footer, viewGroup, false);
            return new LoadingHolder(view);
        } else {
            // Only the song and footer layouts are valid view types; anything else throws.
            throw new NullPointerException("ItemViewType must be R.layout.item_song or R.layout.item_load_more");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == R.layout.item_song) {
            SongHolder holder = (SongHolder) viewHolder;
            Context context = holder.itemView.getContext();
            Song item = songList.items.get(position);
            // Ranks are 1-based: position 0 shows 1.
            holder.rank.setText(String.valueOf(position + 1));
            holder.title.setText(item.name);
            holder.artist.setText(item.artist);
            // The playing row swaps its rank for the icon and selects its title; the other rows
            // restore both, which reused holders need.
            if (TextUtils.equals(audioItemId, item.id)) {
                holder.ivPlaying.setVisibility(View.VISIBLE);
                holder.rank.setVisibility(View.GONE);
                holder.title.setSelected(true);
            } else {
                holder.ivPlaying.setVisibility(View.GONE);
                holder.rank.setVisibility(View.VISIBLE);
                holder.title.setSelected(false);
            }

            // Availability sets the colors here and also gates the click below.
            if (item.available) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.song_title_color));
                holder.artist.setTextColor(ContextCompat.getColor(context, R.color.song_artist_color));
            } else {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.gray_400));
                holder.artist.setTextColor(ContextCompat.getColor(context, R.color.gray_400));
            }

            holder.songContent.setOnClickListener((view) -> {
                if (onItemClickListener != null && item.available) {
                    onItemClickListener.onItemClick(item);
                }
            });
        } else if (getItemViewType(position) == R.layout.item_music_search_footer) {
            LoadingHolder holder = (LoadingHolder) viewHolder;
            // With no header, the total count already equals songs plus footer, so 20 songs give
            // 21 and the spinner can show while loading is unfinished.
            holder.showLoading(holder, getItemCount(), this.isFinished);
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty data still yields one row, the footer.
        if (songList == null) return 1;
        if (songList.items == null) return 1;
        return songList.items.size() > 0 ? 1 + songList.items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the footer: with 4 songs the count is 5 and position 4 is the footer.
        if (position + 1 == getItemCount()) {
            return R.layout.item_music_search_footer;
        }
        return R.layout.item_song;
    }

    public class SongHolder extends RecyclerView.ViewHolder {
        FrameLayout songContent;
        TextView rank;
        TextView title;
        TextView artist;
        ImageView ivPlaying;

        public SongHolder(View itemView) {
            super(itemView);
            songContent = itemView.findViewById(R.id.song_content);
            rank = itemView.findViewById(R.id.song_rank);
            title = itemView.findViewById(R.id.song_title);
            artist = itemView.findViewById(R.id.song_artist);
            ivPlaying = itemView.findViewById(R.id.iv_icon_playing);
        }
    }

    class LoadingHolder extends RecyclerView.ViewHolder {

        FrameLayout loadingContainer;
        ProgressBar progressBar;

        LoadingHolder(View itemView) {
            super(itemView);
            loadingContainer = itemView.findViewById(R.id.loading_container);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        public void showLoading(LoadingHolder holder, int itemCount, boolean isFinished) {
            // A lone footer hides only its container; the progress bar is left unchanged.
            if (itemCount == 1) {
                // 当RecyclerView的Item总数只有1个时，说明当前未加载任何Item，所以不显示“加载更多”
                holder.loadingContainer.setVisibility(View.GONE);
            } else {
                // 在RecyclerView最后显示一个“加载更多”的Loading
                if (!isFinished && itemCount > 20) {
                    holder.loadingContainer.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.loadingContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Song song);
    }
}
