/*
 * Forwards each FAB menu item click, with the clicked view, to the static
 * JournalMainFragment.onFabMenuClick along with the fragment it was created for.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

import com.velbevik.view.component.FabMenuController;

final class JournalItemClickListener implements FabMenuController.OnItemClickListener {
    private final JournalMainFragment fragment;

    public JournalItemClickListener(JournalMainFragment journalMainFragment) {
        fragment = journalMainFragment;
    }

    @Override
    public final void onItemClick(View view) {
        JournalMainFragment.onFabMenuClick(fragment, view);
    }
}
