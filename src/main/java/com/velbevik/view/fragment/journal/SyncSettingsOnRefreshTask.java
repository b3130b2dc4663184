/*
 * Refresh variant of the settings sync: it calls JournalSync.syncSettings without checking
 * availability and keeps the spinner on meanwhile. It then stops the spinner and reloads the
 * journals.
 */
package com.velbevik.view.fragment.journal;

import com.velbevik.dao.services.sync.JournalSync;
import com.velbevik.task.BackgroundTask;

final class SyncSettingsOnRefreshTask extends BackgroundTask {
	
	final JournalMainFragment fragment;

	SyncSettingsOnRefreshTask(JournalMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPostExecute(Object object) {
		Object obj = (Void)object;
		super.onPostExecute(obj);
		// Stopping the spinner and reloading happen only while the fragment is active and its
		// swipeRefresh exists, so a sync finishing after the screen is left touches no views.
		if (!fragment.isInactive() && fragment.swipeRefresh != null) {
			fragment.swipeRefresh.setRefreshing(false);
			fragment.reloadJournals();
		}
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		if (!fragment.isInactive() && fragment.swipeRefresh != null) {
			 fragment.swipeRefresh.setRefreshing(true);
		}
	}

	@Override
	public final Object doInBackground() throws Exception {
		JournalSync.syncSettings(fragment.getContext());
		return null;
	}
}
