/*
 * Fetches the help list from the version API once the view exists and shows it in a RecyclerView
 * through HelpAdapter. onCreateView keeps the list view, onViewCreated starts the request, and the
 * Retrofit callback either sets a new adapter or logs the error and shows a toast.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.model.version.Help;
import com.iflytek.cyber.car.ui.adapter.HelpAdapter;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 帮助列表：第一行是操作指南入口，其后每种帮助类型一行。
 */
public class HelpFragment extends Fragment {

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        recyclerView = view.findViewById(R.id.recycler_help);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadHelp();
    }

    private void loadHelp() {
        // The call runs asynchronously, so either callback may arrive after the fragment has left
        // its activity; both check for that before touching the UI.
        CarApp.from(getContext()).createVersionApi().getHelp().enqueue(new Callback<List<Help>>() {
            @Override
            public void onResponse(Call<List<Help>> call, Response<List<Help>> response) {
                // A null context means the fragment is detached, so the list and the toast are
                // both skipped.
                if (getContext() == null) {
                    return;
                }
                // A successful status with a null body goes to the error branch as well.
                if (response.isSuccessful() && response.body() != null) {
                    recyclerView.setAdapter(new HelpAdapter(getContext(), response.body()));
                } else {
                    L.e("获取帮助失败：" + response.code());
                    Toast.makeText(getContext(), R.string.help_load_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Help>> call, Throwable t) {
                L.e("获取帮助失败：" + t.getMessage());
                // The failure is logged even when detached; only the toast needs a context.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.help_load_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
