package com.velbevik.view.component.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for the sectioned lists and grids; items of view type HEADER_VIEW_TYPE take a
 * whole row (see UtilsRecyclerView.setUpHeaders).
 */
public class StickyListHeadersRecyclerGridView extends RecyclerView {

    public static final int HEADER_VIEW_TYPE = -100;

    public StickyListHeadersRecyclerGridView(Context context) {
        super(context);
    }

    public StickyListHeadersRecyclerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Position of the first visible item, or -1 when nothing is laid out. */
    public int getFirstVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        return lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).findFirstVisibleItemPosition() : -1;
    }

    /** Drops the adapter, listeners and decorations before the view is let go. */
    public void release() {
        setAdapter(null);
        clearOnScrollListeners();
        while (getItemDecorationCount() > 0) removeItemDecorationAt(0);
    }
}
