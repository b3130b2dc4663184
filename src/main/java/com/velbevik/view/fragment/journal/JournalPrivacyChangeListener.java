/*
 * Turns the privacy radio selection into a setPrivacy call on the settings dialog, which saves it
 * in the background.
 */
package com.velbevik.view.fragment.journal;

import android.widget.RadioGroup;

import com.globaltravel.app.R;

final class JournalPrivacyChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final JournalSettingsDialog fragment;

    public JournalPrivacyChangeListener(JournalSettingsDialog journalSettingsDialog) {
        fragment = journalSettingsDialog;
    }

    @Override
    public final void onCheckedChanged(RadioGroup updatePrivacy, int checkedId) {
        // Private journals use privacy level 2, public ones 0
        if (checkedId != R.id.privateJournalRB) {
            if(checkedId == R.id.publicJournalRB) {
                fragment.setPrivacy(0);
            }
        } else {
            fragment.setPrivacy(2);
        }
    }
}
