/*
 * Subclasses supply the view holders and binding; this base owns the ListItemMyAgenda rows, and
 * getItemCount reports their number.
 */
package com.quavito.conference.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the agenda lists with sticky day headers: it holds the rows. Callers add or clear rows
 * and then call notifyDataSetChanged themselves.
 */
public abstract class MyAgendaStickyHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    List<ListItemMyAgenda> items = new ArrayList<>();

    public void add(ListItemMyAgenda item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Positions must lie from 0 to size minus 1, or this throws IndexOutOfBoundsException.
     */
    public ListItemMyAgenda getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
