/*
 * Click handler that forwards every click on its view to the fragment's openAddJournal, whichever
 * view was clicked.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class JournalAddClickListener implements View.OnClickListener {
    private final JournalMainFragment fragment;

    public JournalAddClickListener(JournalMainFragment journalMainFragment) {
        fragment = journalMainFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.openAddJournal();
    }
}
