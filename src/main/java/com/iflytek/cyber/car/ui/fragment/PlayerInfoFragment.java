/*
 * Shows the songs of one music group item in pages of LIMIT and plays a tapped song through
 * IFlyHome. onCreateView reads the item from the activity intent, wires LoadMoreDelegate and binds
 * EngineService; loadSongs fetches a page, and onLoadMore advances page while isLoading and
 * hasMoreResult allow it. The fragment observes the engine, and on each RENDER_PLAYER_INFO entry
 * or on resume it marks the row whose id matches MusicStorage's current audio item. onDestroyView
 * removes the observer and unbinds.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongList;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.ui.activity.MusicGroupActivity;
import com.iflytek.cyber.car.ui.adapter.LoadMoreDelegate;
import com.iflytek.cyber.car.ui.adapter.SongSearchAdapter;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;
import com.iflytek.cyber.iot.show.core.model.PlayerViewContent;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The songs of one group item, paged. The item comes from the hosting activity's intent
 * (MusicGroupActivity's extras). The playing song is marked by the audio item id of
 * MusicStorage's current content, refreshed on every RENDER_PLAYER_INFO entry.
 */
public class PlayerInfoFragment extends Fragment implements LoadMoreDelegate.LoadMoreSubject, Observer {
    /**
     * Pages count from 1; LIMIT is both the page size and the test for a last page.
     */
    private static final int MIN_PAGE = 1;
    private static final int LIMIT = 20;

    private RecyclerView songList;
    private ProgressBar loadingBar;
    private SongSearchAdapter adapter;

    private String itemId;
    private String clientId;
    private int page = MIN_PAGE;
    /**
     * Set when a request starts and cleared in both callbacks; it blocks a second request.
     */
    private boolean isLoading = false;
    /**
     * Cleared once a page comes back with fewer than LIMIT songs or none.
     */
    private boolean hasMoreResult = true;

    private EngineService engineService;
    /**
     * bindService can return false; only a successful bind is undone in onDestroyView.
     */
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder is ignored, so the fragment then gets no player updates.
            if (service instanceof EngineService.EngineBinder) {
                engineService = ((EngineService.EngineBinder) service).getService();
                engineService.addObserver(PlayerInfoFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped here; deleteObserver runs in onDestroyView while it is
            // still held.
            engineService = null;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_info, container, false);
        songList = view.findViewById(R.id.song_list);
        loadingBar = view.findViewById(R.id.progressBar);

        Intent intent = requireActivity().getIntent();
        itemId = intent.getStringExtra(MusicGroupActivity.EXTRA_ITEM_ID);
        clientId = MusicGroupActivity.getClientId(requireContext());

        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(intent.getStringExtra(MusicGroupActivity.EXTRA_ITEM_NAME));
            toolbar.setNavigationOnClickListener(v -> requireActivity().finish());
        }

        adapter = new SongSearchAdapter();
        // A row tap sends the song to playMusic.
        adapter.setOnItemClickListener(this::playMusic);
        // Attached before the adapter is set; the delegate adds a vertical LinearLayoutManager
        // when the list has none.
        new LoadMoreDelegate(this).attach(songList);
        songList.setAdapter(adapter);

        // Flag 0: the fragment only listens to an engine that already runs, it starts none.
        bound = requireContext().bindService(new Intent(requireContext(), EngineService.class), connection, 0);

        // page is still MIN_PAGE here, so this first request shows the spinner and replaces the
        // list.
        loadSongs();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The playing song may have changed while the fragment was paused.
        adapter.updateItemPlayState(currentAudioItemId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observer removal runs before unbinding, so no update reaches a list whose view is gone.
        if (engineService != null) {
            engineService.deleteObserver(this);
            engineService = null;
        }
        if (bound) {
            requireContext().unbindService(connection);
            bound = false;
        }
    }

    private String currentAudioItemId() {
        PlayerViewContent content = MusicStorage.get().getCurrentContent();
        // null when nothing is playing, so no row is marked.
        return content != null ? content.getAudioItemId() : null;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof LogEntry && ((LogEntry) arg).getType() == LoggerHandler.RENDER_PLAYER_INFO) {
            // Posted to the list so the adapter is changed on the main thread, whatever thread
            // notifies.
            songList.post(() -> adapter.updateItemPlayState(currentAudioItemId()));
        }
    }

    @Override
    public void onLoadMore() {
        // One request at a time, and none after a short or empty page.
        if (!isLoading && hasMoreResult) {
            // page moves first and loadSongs reads it: after page 1, reaching the last row
            // requests page 2.
            page++;
            loadSongs();
        }
    }

    private void loadSongs() {
        isLoading = true;
        // Only the first page shows the spinner; later pages load under the visible list.
        if (page == MIN_PAGE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        IFlyHome.INSTANCE.groupSongs(clientId, itemId, page, LIMIT, new ResponseCallback() {
            @Override
            public void onResponse(@NotNull Response<String> response) {
                // Cleared before the isAdded check so the flag never stays set.
                isLoading = false;
                if (!isAdded()) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    SongList result = new Gson().fromJson(response.body(), SongList.class);
                    if (page == MIN_PAGE) {
                        // Page 1 replaces the adapter's list; later pages append to it.
                        adapter.setSongList(result);
                    } else {
                        adapter.appendSongs(result.items);
                    }
                    // With LIMIT 20, a page of 20 leaves paging open; 13 songs or no items list
                    // ends it and tells the adapter loading is finished.
                    if (result.items == null || result.items.size() < LIMIT) {
                        hasMoreResult = false;
                        adapter.loadingFinish(true);
                    }
                    // The play mark is set again because new rows may hold the playing song.
                    adapter.setAudioItemId(currentAudioItemId());
                    adapter.notifyDataSetChanged();
                } else {
                    // Roll back, so the next scroll asks for the same page again.
                    if (page > MIN_PAGE) {
                        // Page 1 is not rolled back, since it is the floor.
                        page -= 1;
                    }
                    try {
                        MessageHandler.showError(getContext(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                // Logging and rollback happen even when detached; only the UI steps need isAdded.
                L.e("获取歌曲列表失败：" + t.getMessage());
                isLoading = false;
                if (page > MIN_PAGE) {
                    page -= 1;
                }
                if (isAdded()) {
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void playMusic(Song song) {
        // The song's id and source go to the request; the mark is updated only when the engine
        // reports the new track.
        IFlyHome.INSTANCE.musicControlPlay(clientId, song.id, song.source, new ResponseCallback() {
            @Override
            public void onResponse(@NotNull Response<String> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), getString(R.string.playing_music, song.name), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        MessageHandler.showError(getContext(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                t.printStackTrace();
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
