/*
 * Feeds a RecyclerView of song search results laid out as a header row, one row per song, and a
 * trailing footer that can show a loading spinner. getItemCount and getItemViewType together fix
 * the layout: with n songs there are n + 2 rows, with the header at 0, songs at 1..n and the
 * footer at n + 1; with no songs the footer is the only row. View types are layout resource IDs,
 * and onCreateViewHolder and onBindViewHolder branch on them. loadingFinish stores the finished
 * flag and rebinds the footer, and the footer's holder decides whether the spinner shows. Clicking
 * a song passes it to the listener and records it through SearchSongHelper.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cyber.car.database.SearchSongHelper;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.util.List;

public class MusicSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by the reference given to the constructor; counts and bindings read it live, so changes
     * the caller makes show up after a notify call.
     */
    private List<Song> songList;
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Set by loadingFinish and read only when the footer is bound, where true hides the spinner.
     */
    private boolean isFinished = false;

    public MusicSearchAdapter(Context context, List<Song> songList) {
        this.songList = songList;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Receives the Song of a clicked content row.
     */
    public interface OnItemClickListener {
        void onItemClick(Song song);
    }

    /**
     * With a non-empty list the footer sits at index songList.size() + 1, so only the footer is
     * rebound to show or hide the spinner. With an empty list the only row is the footer, which is
     * hidden anyway.
     */
    public void loadingFinish(boolean isFinished) {
        this.isFinished = isFinished;
        if (songList.size() > 0) {
            notifyItemChanged(songList.size() + 1);
        }
    }

    /**
     * Maps each layout-ID view type to its holder; any other view type throws a
     * NullPointerException.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == R.layout.item_music_search_header) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music_search_header, viewGroup, false);
            return new HeaderHolder(view);
        } else if (viewType == R.layout.item_music_search_content) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music_search_content, viewGroup, false);
            return new ItemHolder(view);
        } else if (viewType == R.layout.item_music_search_footer){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music_search_footer, viewGroup, false);
            return new LoadingHolder(view);
        } else {
            throw new NullPointerException("ViewType must be R.layout.item_search_music " +
                    "R.layout.item_search_tag or R.layout.item_load_more");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        L.e("当前数目2："+songList.size());
        if (getItemViewType(position) == R.layout.item_music_search_content) {
            ItemHolder holder = (ItemHolder) viewHolder;
            // Rows are shifted by the header, so position 1 maps to song index 0 and position n to
            // index n - 1.
            Song song = this.songList.get(position-1);
            holder.name.setText(song.name);
            holder.artist.setText(song.artist);
            // Both the listener call and the SearchSongHelper insert sit inside the null check, so
            // with no listener set a click does nothing; the song captured is the one bound at
            // this position.
            holder.itemView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(song);
                    new SearchSongHelper(context).insert(song);
                }
            });
        } else if (getItemViewType(position) == R.layout.item_music_search_footer) {
            LoadingHolder holder = (LoadingHolder) viewHolder;
            // The count passed here leaves out the header: songs plus the footer.
            holder.showLoading(holder, getItemCount() - 1, this.isFinished);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, the footer; otherwise header, songs and footer.
        if(this.songList.size() > 0){
            return 2 + this.songList.size();
        } else {
            return 1;
        }

    }
    @Override
    public int getItemViewType(int position) {
        // The header exists only when there are songs; with an empty list position 0 falls through
        // to the footer check, because getItemCount is then 1.
        if (this.songList.size() > 0) {
            if (position == 0) {
                return R.layout.item_music_search_header;
            }
        }
        // The last row is always the footer: with 3 songs the count is 5 and position 4 is the
        // footer.
        if (position + 1 == getItemCount()) {
            return R.layout.item_music_search_footer;
        }
        return R.layout.item_music_search_content;

    }

    /**
     * The header row has no bound data; its view is used as inflated.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView artist;
        public ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.music_name);
            artist = itemView.findViewById(R.id.artist);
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

        /**
         * The threshold applies to the count passed in, songs plus footer: 1 + n > 20 requires
         * n ≥ 20 songs before the spinner appears.
         */
        public void showLoading(LoadingHolder holder, int itemCount, boolean isFinished) {
            // A count of 1 hides only the container; the progress bar's own visibility is left as
            // it was.
            if (itemCount == 1) {
                // 当RecyclerView的Item总数只有1个时，说明当前未加载任何Item，所以不显示“加载更多”
                holder.loadingContainer.setVisibility(View.GONE);
            } else {
                // 在RecyclerView最后显示一个“加载更多”的Loading
                if (!isFinished && itemCount > 20) {
                    holder.loadingContainer.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    // Both views are hidden once loading is finished or the list is short, e.g. 12
                    // songs give a count of 13, which is not above 20.
                    holder.progressBar.setVisibility(View.GONE);
                    holder.loadingContainer.setVisibility(View.GONE);
                }
            }
        }
    }

}
