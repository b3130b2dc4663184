/*
 * Syncs journal settings when sync is available, showing the swipe-refresh spinner meanwhile. It
 * restarts loader 0 on the fragment only if a sync actually ran.
 */
package com.velbevik.view.fragment.journal;

import com.velbevik.dao.services.sync.JournalSync;
import com.velbevik.database.GroupSync;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.StringUtils2;

final class SyncSettingsOnOpenTask extends BackgroundTask {
	
	final JournalMainFragment fragment;

	SyncSettingsOnOpenTask(JournalMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPostExecute(Object object) {
		Boolean boolean1 = (Boolean) object;
		if (!fragment.isInactive()) {
			fragment.swipeRefresh.setRefreshing(false);
			// doInBackground returns TRUE only after syncSettings ran, so FALSE (sync unavailable)
			// just stops the spinner without reloading.
			if (StringUtils2.isTrue(boolean1)) {
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}
		}
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		// The spinner is shown only when the fragment is active and its swipeRefresh exists.
		if (!fragment.isInactive() && fragment.swipeRefresh != null) {
			 fragment.swipeRefresh.setRefreshing(true);
		 }
	}

	@Override
	public final Object doInBackground() throws Exception {
		if (GroupSync.isSyncAvailable(fragment.getContext())) {
			 JournalSync.syncSettings(fragment.getContext());
			return Boolean.TRUE;
		 } else {
			return Boolean.FALSE;
		 }
	}
}
