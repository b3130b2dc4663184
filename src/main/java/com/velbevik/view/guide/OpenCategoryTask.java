/*
 * Background task that sets the item's download state to 1 and reads whether the item is owned. On
 * the UI side it opens the list for an owned item or starts OpenByPurchaseInfoTask for one that is
 * not owned. Progress key 145 is shown before the work and hidden once the result is back.
 */
package com.velbevik.view.guide;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.SkuQueries;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.list.ListFragmentLauncher;

/**
 * Updates the item's state, then either shows it directly or loads its
 * purchase info to decide what to open.
 */
final class OpenCategoryTask extends BackgroundTask<Boolean> {

    final BaseFragment fragment;
    final int id;

    OpenCategoryTask(BaseFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public final Boolean doInBackground() {
        return loadPurchase();
    }

    @Override
    public final void onPostExecute(Boolean hasPurchase) {
        super.onPostExecute(hasPurchase);

        // If the fragment is no longer active, nothing opens and no follow-up task starts.
        if (fragment.isInactive()) {
            return;
        }

        fragment.hideProgress(145);

        // Owned items open directly; otherwise OpenByPurchaseInfoTask reads the purchase info to
        // choose the screen.
        if (hasPurchase) {
            ListFragmentLauncher.show(id, 0, -1, fragment.getChildFragmentManager());
        } else {
            // The chained task shows and hides its own progress with the same 145 key.
            BackgroundTask<?> task = new OpenByPurchaseInfoTask(fragment, id);
            TaskRunner.execute(task);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();

        ((BaseMtripActivity) fragment.getActivity()).showProgress(145);
    }

    private Boolean loadPurchase() {
        try {
            // The download state is written before ownership is read. If this write throws,
            // isOwned never runs.
            SkuQueries.setDownloadState(id, 1,
                    DatabaseHelper.getInstance(fragment.getContext()));
            return SkuQueries.isOwned(id, DatabaseHelper.getInstance(fragment.getContext()));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            // A failure counts as not owned, so the purchase-info path decides what to open.
            return Boolean.FALSE;
        }
    }
}
