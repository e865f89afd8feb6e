package com.evdevex.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 0;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private int startingPage = 0;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // The list shrank, so it was reset.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;
            // An empty list waits for the first batch before it can ask for more.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // A load counts as finished only once the item count has grown past the last known total.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }


        // With visibleThreshold 0 this fires only when the last item is visible: 20 items, last
        // visible position 19, 20 <= 19 + 1 passes; at position 18 it fails.
        if (!loading && (totalItemCount <= (lastVisibleItemPosition + 1 + visibleThreshold))) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // Further requests are blocked until the count grows again.
            loading = true;
        }
    }

    /**
     * For a load that could not start (no network): the next scroll to the end asks again. An
     * empty list still waits for its first batch.
     */
    public void resetState() {
        loading = previousTotal == 0;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
