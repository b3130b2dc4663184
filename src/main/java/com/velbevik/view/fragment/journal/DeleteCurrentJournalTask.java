/*
 * Clears the current journal in the database in doInBackground. Once the task finishes, it hands
 * the stored list position to the static JournalMainFragment.onJournalDeleted.
 */
package com.velbevik.view.fragment.journal;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.task.BackgroundTask;

final class DeleteCurrentJournalTask extends BackgroundTask {
	
	final JournalMainFragment fragment;
	/**
	 * List position passed back unchanged to onJournalDeleted; the task itself never reads it.
	 */
	final int position;

	DeleteCurrentJournalTask(JournalMainFragment fragment,
			int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void onPostExecute(Object object) {
		super.onPostExecute((Void) object);
		JournalMainFragment.onJournalDeleted(fragment, position);
	}

	@Override
	public final Object doInBackground() throws Exception {
		GroupSync.clearCurrent(DatabaseHelper.getInstance(fragment.getContext()));
		return null;
	}
}
