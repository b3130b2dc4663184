/*
 * Back button handler for the journal settings dialog: it starts SettingsSyncService with the
 * dialog's context, then dismisses the dialog, in that order on every click.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

import com.velbevik.dao.services.SettingsSyncService;

final class JournalBackClickListener implements View.OnClickListener {
    private final JournalSettingsDialog fragment;

    public JournalBackClickListener(JournalSettingsDialog journalSettingsDialog) {
        fragment = journalSettingsDialog;
    }

    @Override
    public final void onClick(View view) {
        SettingsSyncService.start(fragment.getContext());
        fragment.dismiss();
    }
}
