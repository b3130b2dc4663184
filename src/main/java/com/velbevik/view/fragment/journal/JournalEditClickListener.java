/*
 * Handles a tap on a journal row. In edit mode the tap leaves edit mode; otherwise
 * SetCurrentJournalTask makes the row's journal current.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

import com.globaltravel.app.R;
import com.velbevik.task.TaskRunner;

final  class JournalEditClickListener implements View.OnClickListener {
    private final JournalMainFragment.JournalAdapter.JournalViewHolder holder;

    public JournalEditClickListener(JournalMainFragment.JournalAdapter.JournalViewHolder journalViewHolder) {
        holder = journalViewHolder;
    }

    @Override
    public final void onClick(View view) {
        JournalMainFragment.JournalAdapter.JournalViewHolder viewHolder = holder;
        if (viewHolder.adapter.fragment.editMode) {
            // Leave edit mode instead of opening the journal
            JournalMainFragment journalMainFragment = viewHolder.adapter.fragment;
            journalMainFragment.editMode = false;
            journalMainFragment.fabMenu.setMode(0);
            // The button label returns to the edit_icon string, and the adapter, when present,
            // rebinds every row so none stays in edit mode.
            journalMainFragment.editButton.setText(journalMainFragment.getString(R.string.edit_icon));
            if (journalMainFragment.adapter != null) {
                journalMainFragment.adapter.notifyDataSetChanged();
            }
            return;
        }
        // The holder's skipVoyage and title are passed along; SetCurrentJournalTask stores voyage
        // id -1 when skipVoyage is set.
        TaskRunner.execute(new SetCurrentJournalTask(
                viewHolder.adapter, viewHolder.skipVoyage, viewHolder.title));
    }
}
