/*
 * Makes the tapped journal current in the background, then reports its title to whichever of
 * JournalMainFragment's parent fragment or activity implements OnTitleChangedListener.
 */
package com.velbevik.view.fragment.journal;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.database.VoyageQueries;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.DebugLog;

final class SetCurrentJournalTask extends BackgroundTask {
	
	final JournalMainFragment.JournalAdapter adapter;
	/**
	 * When true, the journal is stored with voyage id -1 instead of the main voyage id.
	 */
	final boolean skipVoyage;
	final String title;

	SetCurrentJournalTask(JournalMainFragment.JournalAdapter adapter,
			boolean skipVoyage, String title) {
		this.adapter = adapter;
		this.skipVoyage = skipVoyage;
		this.title = title;
	}
	
	@Override
	public final void onPostExecute(Object object) {
		super.onPostExecute( (Void) object);
		
		adapter.fragment.getContext();
		DebugLog.trace();
		JournalMainFragment journalMainFragment = adapter.fragment;
		
		 // The parent fragment wins when both implement the listener; if neither does, the title
		 // goes unreported although the journal is already current.
		 if (journalMainFragment.getParentFragment() instanceof JournalMainFragment.OnTitleChangedListener) {
			 ((JournalMainFragment.OnTitleChangedListener)journalMainFragment.getParentFragment()).onTitleChanged(title);
			} else {
				 if (journalMainFragment.getActivity() instanceof JournalMainFragment.OnTitleChangedListener) {
					 ((JournalMainFragment.OnTitleChangedListener)journalMainFragment.getActivity()).onTitleChanged(title);
				   }
			}
		}
			
		@Override
		public final Object doInBackground()
			   throws Exception {
				adapter.fragment.getContext();
				DebugLog.trace();
				int i;
				// With skipVoyage false, the main voyage id from VoyageQueries goes to
				// GroupSync.setCurrent with the title; with true, -1 is passed.
				if (!skipVoyage) {
					 i = VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(adapter.fragment.getContext()));
					}  else {
					    i = -1;
					   }
				GroupSync.setCurrent(title, i, DatabaseHelper.getInstance(adapter.fragment.getContext()));
				return null;
			}
}
