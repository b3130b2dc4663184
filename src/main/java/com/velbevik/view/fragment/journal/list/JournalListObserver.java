/*
 * Applies each journal list emitted by the view model to the adapter's differ, but only while the
 * fragment still has its recycler view and is active. It then invalidates item decorations so
 * section headers are recomputed.
 */
package com.velbevik.view.fragment.journal.list;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevik.view.fragment.journal.list.adapter.JournalAdapter;
import com.velbevik.view.fragment.journal.model.JournalItem;

import java.util.ArrayList;

final class JournalListObserver implements Observer {

    /*
    Private Member
     */
    private final JournalListFragment2 fragment;
    private final JournalAdapter adapter;

    public JournalListObserver(final JournalListFragment2 fragment, final JournalAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(final Object list) {

        final ArrayList<JournalItem> journals = (ArrayList<JournalItem>) list;

        // A null list, or a fragment whose view is gone or that is inactive, leaves the adapter
        // unchanged.
        if (fragment.recyclerView != null && journals != null && !fragment.isInactive()) {
            adapter.differ.submitList(journals, null);

            final RecyclerView rv = fragment.recyclerView;
            rv.invalidateItemDecorations();
        }

    }

}
