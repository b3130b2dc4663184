/*
 * Reports a finished journal deletion upward by calling onSettingsChanged on whichever of the
 * settings dialog's parent fragment or activity implements JournalSettingsListener.
 */
package com.velbevik.view.fragment.journal;

final class JournalDeletedListener implements JournalMainFragment.OnDeletedListener {
    private final JournalSettingsDialog owner;

    public JournalDeletedListener(JournalSettingsDialog journalSettingsDialog) {
        owner = journalSettingsDialog;
    }

    @Override
    public final void onDeleted() {
        // The parent fragment takes precedence over the activity; if neither implements the
        // interface, the deletion goes unreported.
        if (owner.getParentFragment() instanceof JournalSettingsDialog.JournalSettingsListener) {
            ((JournalSettingsDialog.JournalSettingsListener) owner.getParentFragment()).onSettingsChanged();
        } else if (owner.getActivity() instanceof JournalSettingsDialog.JournalSettingsListener) {
            ((JournalSettingsDialog.JournalSettingsListener) owner.getActivity()).onSettingsChanged();
        }
    }
}
