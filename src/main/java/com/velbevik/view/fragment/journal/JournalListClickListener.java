/*
 * Opens JournalListDialog in the settings dialog's child fragment manager each time the journals
 * list button is clicked.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class JournalListClickListener implements View.OnClickListener {
    private final JournalSettingsDialog fragment;

    public JournalListClickListener(JournalSettingsDialog journalSettingsDialog) {
        fragment = journalSettingsDialog;
    }

    @Override
    public final void onClick(View view) {
        JournalListDialog.show(fragment.getChildFragmentManager());
    }
}
