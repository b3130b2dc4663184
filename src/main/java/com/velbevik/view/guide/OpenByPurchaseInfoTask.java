/*
 * Background task that reads purchase info for one item with SkuQueries.getPurchaseInfo and then
 * opens either the item itself or its coupons. The hosting activity shows progress key 145 before
 * the read, and onPostExecute hides it when a result arrives.
 */
package com.velbevik.view.guide;

import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.SkuQueries;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.BaseFragment;

import java.util.Arrays;

/**
 * Loads the purchase info of the item and opens the matching screen.
 */
final class OpenByPurchaseInfoTask extends BackgroundTask<Object[]> {
    final int id;
    final BaseFragment fragment;

    OpenByPurchaseInfoTask(BaseFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public final Object[] doInBackground() {
        return loadCounts();
    }

    @Override
    public final void onPostExecute(Object[] counts) {
        super.onPostExecute(counts);

        // If the fragment is no longer active, nothing is opened.
        if (fragment.isInactive()) {
            return;
        }

        // null means the read failed; loadCounts has already logged the exception.
        if (counts == null) {
            return;
        }

        fragment.hideProgress(145);

        int purchases = Integer.valueOf(counts[0].toString());
        // A first entry of 0 or 1 opens the item by id. Larger values use the third entry as the
        // section, so [3, x, 15] opens coupons for section 15.
        if (purchases <= 1) {
            NavigationHelper.showFragmentById(id, fragment.getChildFragmentManager());
        } else {
            int sectionId = Integer.valueOf(counts[2].toString());
            NavigationHelper.saveSubjectAndOpenCoupons(id,
                    Arrays.asList(sectionId), fragment.getActivity());
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();

        ((BaseMtripActivity) fragment.getActivity()).showProgress(145);
    }

    private Object[] loadCounts() {
        try {
            // Any exception is logged and returns null, which onPostExecute treats as nothing to
            // open.
            return SkuQueries.getPurchaseInfo(id, DatabaseHelper.getInstance(fragment.getContext()));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }
}
