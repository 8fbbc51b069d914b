package com.iflytek.cyber.car.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Watches a list and asks its subject for the next page when the list is scrolled down to its
 * last row.
 */
public class LoadMoreDelegate {

    private final LoadMoreSubject subject;

    public LoadMoreDelegate(LoadMoreSubject subject) {
        this.subject = subject;
    }

    /**
     * Gives the list a vertical LinearLayoutManager when it has none, and listens to its scrolls.
     */
    public void attach(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Only a downward scroll counts, so a layout pass of a short list asks for nothing.
                if (dy <= 0 || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int count = layoutManager.getItemCount();
                if (count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1) {
                    subject.onLoadMore();
                }
            }
        });
    }

    public interface LoadMoreSubject {
        void onLoadMore();
    }
}
