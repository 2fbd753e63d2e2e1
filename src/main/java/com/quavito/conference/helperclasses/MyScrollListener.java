/*
 * Subclasses implement four callbacks that onScrolled drives on every scroll event. It reports the
 * clamped distance through onMoved, then the first and last visible positions, then calls
 * onLoadMore once new rows have arrived and the end is reached. Distance, page and row count
 * persist for the life of each listener instance.
 */
package com.quavito.conference.helperclasses;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reports a list's scrolling: the first and last visible rows, the distance scrolled down (kept
 * between 0 and twice the toolbar height, so a header can slide out of view by it) and, when the
 * last row comes into view, the next page to load.
 */
public abstract class MyScrollListener extends RecyclerView.OnScrollListener {
    int maxDistance;
    int distance = 0;
    int currentPage = 1;
    int previousTotal = 0;

    public MyScrollListener(Context ctx, RecyclerView.LayoutManager layoutManager) {
        // The upper clamp is set once here from CMethods.calculateToolbarHeight.
        maxDistance = CMethods.calculateToolbarHeight(ctx);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // With maxDistance 56, distance 50 and dy 20, the result is 56; from 30 with dy -80 it is
        // 0, so it never goes negative.
        distance = Math.max(0, Math.min(maxDistance, distance + dy));
        onMoved(distance);

        // The list's own manager is read here, since the caller may have replaced the one it
        // passed in.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            int total = manager.getItemCount();
            // With no rows, both positions are RecyclerView.NO_POSITION (-1) and total is 0, so
            // onLoadMore cannot fire.
            onFirstVisibleItem(first);
            onVisibleItem(last);
            // previousTotal stops repeat calls: with 20 rows and last 19, page 2 fires once, then
            // nothing fires until the count grows past 20.
            if (total > previousTotal && last == total - 1) {
                previousTotal = total;
                currentPage++;
                onLoadMore(currentPage);
            }
        }
    }

    public abstract void onVisibleItem(int currentVisibleItem);

    public abstract void onFirstVisibleItem(int currentVisibleItem);

    public abstract void onMoved(int distance);

    public abstract void onLoadMore(int current_page);
}
