/*
 * Lets the user search songs by keyword, page through the results and start a tapped song playing
 * through IFlyHome calls. Typing runs through an Rx chain that switches between saved-history
 * labels and the result list; after 400 ms without further typing, it searches for the first page.
 * Pressing Enter searches at once. LoadMoreDelegate calls onLoadMore, which fetches the next page
 * while no request is in flight and the last page was not empty. The fields page, isLoading,
 * hasMoreResult and songs are shared with the response callbacks: a first-page response clears
 * songs, later pages append to it, and a rejected or failed request steps page back.
 */
package com.iflytek.cyber.car.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.donkingliang.labels.LabelsView;
import com.iflytek.cyber.car.database.SearchSongHelper;
import com.iflytek.cyber.car.device.phone.KeyboardUtils;
import com.iflytek.cyber.car.model.music.MusicSearchResponse;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.ui.adapter.LoadMoreDelegate;
import com.iflytek.cyber.car.ui.adapter.MusicSearchAdapter;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.google.gson.Gson;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class MusicSearchActivity extends BaseActivity implements LoadMoreDelegate.LoadMoreSubject {
    /**
     * Pages are numbered from 1, and page is reset to this for every new query.
     */
    private static final int MIN_PAGE = 1;
    /**
     * Page size sent with each request; a response shorter than this tells the adapter no further
     * rows are coming.
     */
    private static final int LIMIT = 20;
    private static final String PRODUCT_ID = "YOUR_PRODUCT_ID";

    private EditText edtSearch;
    private ImageButton ivClear;
    private RecyclerView searchList;
    private MusicSearchAdapter searchAdapter;
    private ProgressBar loadingBar;
    private FrameLayout searchLayout;
    private LabelsView labelsView;
    private ImageButton clearHistoryImage;
    private LinearLayout labelLayout;

    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged to show up.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Page being requested: raised before a load-more request and lowered again when that request
     * is rejected or fails.
     */
    private int page = MIN_PAGE;
    private boolean isLoading = false;
    /**
     * Cleared when a page comes back empty, which stops onLoadMore; set again by any page that has
     * results.
     */
    private boolean hasMoreResult = true;
    private LoadMoreDelegate loadMoreDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        searchList = findViewById(R.id.search_list);
        labelsView = findViewById(R.id.labels);
        labelLayout = findViewById(R.id.layout_labels);
        loadingBar = findViewById(R.id.progressBar);
        ivClear = findViewById(R.id.clear_btn);
        edtSearch = findViewById(R.id.search_edit);
        searchLayout = findViewById(R.id.layout_search);
        clearHistoryImage = findViewById(R.id.image_clear_history);

        // Clearing the text fires the text-change chain's empty branch, which restores the history
        // labels and empties the results.
        ivClear.setOnClickListener(v -> edtSearch.setText(null));

        // The text subscription is made on the main-thread scheduler, so its first emission is
        // handled after onCreate returns, once the adapter built below exists.
        setupSearch();

        setupSearchList();
        loadHistory();

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSearchList() {
        // The null checks keep the existing delegate and adapter if the list is set up again.
        if (loadMoreDelegate == null) {
            loadMoreDelegate = new LoadMoreDelegate(this);
        }
        if (searchAdapter == null) {
            searchAdapter = new MusicSearchAdapter(this, songs);
        }
        loadMoreDelegate.attach(searchList);

        searchList.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(this::playMusic);

        // Touching the list hides the keyboard; returning false lets the list still receive the
        // touch and scroll.
        searchList.setOnTouchListener((v, event) -> {
            KeyboardUtils.closeKeyboard(edtSearch);
            return false;
        });
    }

    @Override
    public void onLoadMore() {
        // A next page is fetched only when no request is in flight, the query is not empty and the
        // last page had results.
        if (!isLoading && !TextUtils.isEmpty(edtSearch.getText()) && hasMoreResult) {
            page++;
            searchMusic(edtSearch.getText().toString());
        }
    }

    private void loadHistory(){
        SearchSongHelper songHelper = new SearchSongHelper(this);
        List<String> searchHistory = songHelper.query();
        // A null or empty history hides the whole label area.
        if(searchHistory!=null&&searchHistory.size()!=0){
            labelLayout.setVisibility(View.VISIBLE);
            labelsView.setLabels(searchHistory);
            // Setting the text from a label fires the text-change chain, which runs the search;
            // the listener indexes the same list it was shown.
            labelsView.setOnLabelClickListener((label, data, position) -> {
                edtSearch.setText(searchHistory.get(position));
            });
            // After clearing, loadHistory runs again, finds no entries and hides the labels.
            clearHistoryImage.setOnClickListener((view)->{
                SearchSongHelper helper = new SearchSongHelper(this);
                helper.clear();
                loadHistory();
            });
        }else {
            labelLayout.setVisibility(View.GONE);
        }
    }

    private void setupSearch() {
        edtSearch.setOnKeyListener(
                (view, code, keyEvent) -> {
                    // Key-up and other non-down events return true, so they are consumed here.
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // Enter searches the first page at once instead of waiting for the debounce;
                    // returning false leaves the event to other handlers.
                    if (code == KeyEvent.KEYCODE_ENTER) {
                        if (!TextUtils.isEmpty(edtSearch.getText())) {
                            ivClear.setVisibility(View.VISIBLE);
                            page = MIN_PAGE;
                            search(edtSearch.getText().toString());
                        }
                        return false;
                    } else if (code == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return false;
                });

        RxTextView.textChanges(edtSearch)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .map(text -> {
                    searchList.stopScroll();
                    if (TextUtils.isEmpty(text)) {
                        ivClear.setVisibility(View.GONE);
                        searchList.setVisibility(View.GONE);

                        labelLayout.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);

                        loadHistory();
                        songs.clear();
                        searchAdapter.notifyDataSetChanged();
                        KeyboardUtils.openKeyboard(edtSearch);
                    }else {
                        // Any new text restarts paging, so the debounced search asks for page 1.
                        page = MIN_PAGE;
                        ivClear.setVisibility(View.VISIBLE);

                        labelLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                        searchAdapter.loadingFinish(false);
                    }
                    return text;
                }).debounce(
                400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(text -> !TextUtils.isEmpty(text.toString().trim()))
                .switchMap(text -> {
                    if (!TextUtils.isEmpty(text)) {
                        searchList.scrollToPosition(0);
                        search(text.toString());
                    }
                    return Observable.just(text);
                }).subscribe();

    }

    private void searchMusic(String keyword) {
        // Blocks further onLoadMore calls until a response arrives.
        isLoading = true;
        search(keyword);

    }

    private void search(String keyword) {
        // Set for every page, so no load-more starts while a new query's first page loads.
        isLoading = true;
        // The progress bar shows only for a first page; later pages load without it.
        if (page == MIN_PAGE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The client id is PRODUCT_ID, a dot and the stored DSN with underscores and hyphens
        // removed; a DSN "ab_c-d" gives PRODUCT_ID + ".abcd", and with no DSN stored the part
        // after the dot is empty.
        String dsn = sharedPreferences.getString("PRODUCT_DSN", "");
        dsn = dsn.replace("_","");
        dsn = dsn.replace("-","");
        String clientId = PRODUCT_ID + "." + dsn;
        IFlyHome.INSTANCE.searchMusic(clientId, keyword, page, LIMIT, new ResponseCallback() {
            @Override
            public void onResponse(@NotNull Response<String> response) {
                L.e("response:" +response.body());
                isLoading = false;
                loadingBar.setVisibility(View.GONE);
                searchList.setVisibility(View.VISIBLE);
                // A first-page reply clears the old results before its status is checked, so a
                // rejected first page also leaves the list empty.
                if (page == MIN_PAGE) {
                    songs.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                if (response.isSuccessful()) {
                    MusicSearchResponse searchResponse  = new Gson().fromJson(response.body(),MusicSearchResponse.class);
                    L.e("当前数目1："+(searchResponse.getResults()==null?0:searchResponse.getResults().size()));
                    // An empty or missing result list stops further load-more requests and tells
                    // the adapter loading is done.
                    if(searchResponse.getResults()==null||searchResponse.getResults().size()<=0){
                        hasMoreResult = false;
                        searchAdapter.loadingFinish(true);
                        Toast.makeText(MusicSearchActivity.this, R.string.no_more_result, Toast.LENGTH_SHORT).show();
                    }else {
                        hasMoreResult = true;
                        // A short page, for example 12 results against a limit of 20, marks the
                        // adapter's loading as finished.
                        if(searchResponse.getResults().size()<LIMIT){
                            searchAdapter.loadingFinish(true);
                        }
                            songs.addAll(Song.getFromSearch(searchResponse.getResults()));
                            L.e("songs.size:" +songs.size());
                            searchAdapter.notifyDataSetChanged();
                    }

                } else {
                    // The page goes back one, so the next load-more asks for the same page again;
                    // the error body is passed to MessageHandler for display.
                    page -= 1;
                    try {
                        MessageHandler.showError(MusicSearchActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                // As a rejected page: the page goes back and the failure is shown.
                isLoading = false;
                loadingBar.setVisibility(View.GONE);
                page -= 1;
                Toast.makeText(MusicSearchActivity.this, R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void playMusic(Song song) {
        // Builds the same client id as search from the stored DSN.
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String dsn = sharedPreferences.getString("PRODUCT_DSN", "");
        dsn = dsn.replace("_","");
        dsn = dsn.replace("-","");
        String clientId = PRODUCT_ID + "." + dsn;
        // Asks the service to play the song by its id and source; success only shows a toast with
        // the song's name.
        IFlyHome.INSTANCE.musicControlPlay(clientId, song.id, song.source, new ResponseCallback() {
            @Override
            public void onResponse(@NotNull Response<String> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(MusicSearchActivity.this, getString(R.string.playing_music, song.name), Toast.LENGTH_SHORT).show();
                } else {
                    L.e("搜索到的歌曲id："+song.id);
                    try {
                        MessageHandler.showError(MusicSearchActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(MusicSearchActivity.this, R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
