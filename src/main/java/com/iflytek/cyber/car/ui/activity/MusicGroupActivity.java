package com.iflytek.cyber.car.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cyber.car.model.music.SongGroups;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.ui.adapter.GroupAdapter;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Music groups: the banner row with the search box, then one row per group. Tapping a group's
 * item opens PlayerActivity with that item's songs.
 */
public class MusicGroupActivity extends BaseActivity {
    private static final String PRODUCT_ID = "YOUR_PRODUCT_ID";

    public static final String EXTRA_ITEM_ID = "itemId";
    public static final String EXTRA_ITEM_NAME = "itemName";

    private RecyclerView groupList;
    private ProgressBar loadingBar;
    private GroupAdapter groupAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        groupList = findViewById(R.id.group_list);
        loadingBar = findViewById(R.id.progressBar);

        groupAdapter = new GroupAdapter();
        groupAdapter.setOnGroupItemClickListener((view, song, type) -> {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra(EXTRA_ITEM_ID, song.id);
            intent.putExtra(EXTRA_ITEM_NAME, song.name);
            startActivity(intent);
        });
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(groupAdapter);

        loadGroups();
    }

    /**
     * The client id is PRODUCT_ID, a dot, and the stored DSN without '_' or '-', as for search.
     */
    public static String getClientId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String dsn = sharedPreferences.getString("PRODUCT_DSN", "");
        dsn = dsn.replace("_", "");
        dsn = dsn.replace("-", "");
        return PRODUCT_ID + "." + dsn;
    }

    private void loadGroups() {
        loadingBar.setVisibility(View.VISIBLE);
        IFlyHome.INSTANCE.musicGroups(getClientId(this), new ResponseCallback() {
            @Override
            public void onResponse(@NotNull Response<String> response) {
                loadingBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    SongGroups groups = new Gson().fromJson(response.body(), SongGroups.class);
                    groupAdapter.setGroups(groups);
                    groupAdapter.notifyDataSetChanged();
                } else {
                    try {
                        MessageHandler.showError(MusicGroupActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                L.e("获取歌单失败：" + t.getMessage());
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(MusicGroupActivity.this, R.string.cannot_visit_server, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
