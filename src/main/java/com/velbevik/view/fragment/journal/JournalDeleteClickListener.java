/*
 * Opens a delete confirmation for the current journal in the settings dialog's child fragment
 * manager, with Cancel and OK labels.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;

final class JournalDeleteClickListener implements View.OnClickListener {
    private final JournalSettingsDialog fragment;

    public JournalDeleteClickListener(JournalSettingsDialog journalSettingsDialog) {
        fragment = journalSettingsDialog;
    }

    @Override
    public final void onClick(View view) {
        // The message's resource id is also the first argument here, and
        // JournalSettingsDialog.onDialogPositiveClick compares against that same id to start
        // deletion, so both places must keep the same id.
        NavigationHelper.showDialogNoExtra(R.string.Are_you_sure_you_want_to_delete_this_journal,
                fragment.getString(R.string.Cancel),
                fragment.getString(R.string.OK),
                fragment.getString(
                        R.string.Are_you_sure_you_want_to_delete_this_journal),
                fragment.getChildFragmentManager());
    }
}
