/*
 * Reads user statistics from the database in the background and writes three of them,
 * number-formatted, into UserProfileStatsFragment's counters.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.FormatUtils;

final class StatsLoadTask extends BackgroundTask<Integer[]> {

    final UserProfileStatsFragment fragment;

    StatsLoadTask(UserProfileStatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Integer[] doInBackground() throws Exception {
        return DatabaseHelper.getUserStats(DatabaseHelper.getDatabase(fragment.getContext()));
    }

    @Override
    public final void onPostExecute(final Integer[] stats) {
        // Stops unless the fragment is active and the result holds exactly four values; only
        // indices 0 to 2 are displayed.
        if (fragment.isInactive() || stats == null || stats.length != 4) {
            return;
        }
        final Context context = fragment.getContext();
        // Formatting needs a context, so a detached fragment leaves the counters unchanged.
        if (context != null) {
            fragment.visitedCitiesText.setText(FormatUtils.formatNumber(stats[0], context));
            fragment.reviewsLeftText.setText(FormatUtils.formatNumber(stats[1], context));
            fragment.picturesSuggestedText.setText(FormatUtils.formatNumber(stats[2], context));
        }
    }
}
