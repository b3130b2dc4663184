package com.velbevik.view.adapter.decorator;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

/**
 * Layout set-up of the app's recycler views.
 */
public final class UtilsRecyclerView {

    private UtilsRecyclerView() {
    }

    /** Lays the items out in spanCount columns (1 for a list); fixedSize when items don't change the view's size. */
    public static void setup(RecyclerView recyclerView, boolean fixedSize, int spanCount, Context context) {
        if (recyclerView == null) return;
        recyclerView.setHasFixedSize(fixedSize);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    /** Items of view type HEADER_VIEW_TYPE span the whole row. */
    public static void setUpHeaders(final RecyclerView recyclerView) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                boolean header = adapter != null && adapter.getItemViewType(position) == StickyListHeadersRecyclerGridView.HEADER_VIEW_TYPE;
                return header ? lm.getSpanCount() : 1;
            }
        });
    }
}
