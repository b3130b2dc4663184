/*
 * Swipe-to-refresh handler that passes each refresh gesture to the static
 * JournalMainFragment.refreshJournals with the fragment it was built for.
 */
package com.velbevik.view.fragment.journal;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class JournalRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final JournalMainFragment fragment;

    public JournalRefreshListener(JournalMainFragment journalMainFragment) {
        fragment = journalMainFragment;
    }

    @Override
    public final void onRefresh() {
        JournalMainFragment.refreshJournals(fragment);
    }
}
