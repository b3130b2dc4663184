/*
 * Handles a swipe on the journal list by checking connectivity and stored credentials, then
 * checking on a background thread for a sync account, and only then calling the fragment's
 * loadJournal. Each branch that stops early turns the spinner off itself; otherwise
 * applyLoadResult ends it after loadJournal. Missing credentials open the login dialog, and a
 * missing sync account opens SyncAccountDialog.
 */
package com.velbevik.view.fragment.journal.list;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.globaltravel.app.R;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.database.GroupSync;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.journal.list.dialog.SyncAccountDialog;
import com.velbevik.view.fragment.login.LoginDialogFragment;

/**
 *
 * Handles refresh of the journal list
 */
final class JournalRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Supplies the refreshLayout, the fragment managers and loadJournal used below.
     */
    private final JournalListFragment fragment;

    public JournalRefreshListener(JournalListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {

        BaseMtripActivity bma = (BaseMtripActivity) fragment.getActivity();
        // Ensure we have internet connection
        if (!bma.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
            // Without a connection the spinner is stopped at once, and checkInternetConnection is
            // given the not-connected message.
            fragment.refreshLayout.setRefreshing(false);
            return;
        }

        if (!AppSettings.hasCredentials(fragment.getContext())) {
            fragment.refreshLayout.setRefreshing(false);
            // Without stored credentials the login dialog is shown in the host fragment manager
            // instead of refreshing.
            LoginDialogFragment.show(53, 53, fragment.getHostFragmentManager());
            return;
        }

        TaskRunner.execute(new BackgroundTask() {

            @Override
            public Object doInBackground() throws Exception {
                // The sync-account lookup runs on the worker thread; its Boolean result is unboxed
                // below.
                return GroupSync.hasSyncAccount(fragment.getContext());
            }

            @Override
            public void onPostExecute(final Object result) {
                // The fragment may have been detached while the lookup ran, so nothing further is
                // done then.
                if (!fragment.isAdded() || fragment.getActivity() == null) {
                    return;
                }
                // Validate state/inputs
                if (!(boolean) result) {
                    fragment.refreshLayout.setRefreshing(false);
                    SyncAccountDialog.show(fragment.getChildFragmentManager());
                    return;
                }

                // Ensure we have internet connection
                BaseMtripActivity bma = (BaseMtripActivity) fragment.getActivity();
                // Connectivity is checked again because it may have dropped during the lookup;
                // refreshLayout is null-checked here because onDestroy clears it.
                if (!bma.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
                    if (fragment.refreshLayout != null)
                        fragment.refreshLayout.setRefreshing(false);
                    return;
                }

                // Reload journal
                fragment.loadJournal();
            }
        });
    }
}
