package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.model.version.Help;
import com.iflytek.cyber.car.ui.adapter.HelpItemAdapter;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一种帮助类型的说法示例，帮助的 id 由 "itemId" 传入，标题为该帮助的类型名。
 */
public class ExampleActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_example);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recycler_example);

        int itemId = getIntent().getIntExtra("itemId", 0);
        CarApp.from(this).createVersionApi().getHelpDetail(itemId).enqueue(new Callback<Help>() {
            @Override
            public void onResponse(Call<Help> call, Response<Help> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Help help = response.body();
                    toolbar.setTitle(help.getTypeName());
                    recyclerView.setAdapter(new HelpItemAdapter(ExampleActivity.this, help));
                } else {
                    L.e("获取示例失败：" + response.code());
                    Toast.makeText(ExampleActivity.this, R.string.help_load_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Help> call, Throwable t) {
                L.e("获取示例失败：" + t.getMessage());
                Toast.makeText(ExampleActivity.this, R.string.help_load_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
