/*
 * Runnable posted to the privacy RadioGroup: it selects the button matching the journal's stored
 * privacy and only afterwards attaches JournalPrivacyChangeListener.
 */
package com.velbevik.view.fragment.journal;

import android.widget.RadioGroup;

import com.globaltravel.app.R;
import com.velbevik.database.GroupSync;

final class PrivacyRadioUpdater implements Runnable {
    private final JournalSettingsDialog owner;
    private final GroupSync info;
    private final RadioGroup group;

    public PrivacyRadioUpdater(JournalSettingsDialog journalSettingsDialog, GroupSync groupSync, RadioGroup radioGroup) {
        owner = journalSettingsDialog;
        info = groupSync;
        group = radioGroup;
    }

    @Override
    public final void run() {
        // Privacy level 2 marks a private journal
        if (info.privacy == 2) {
            group.check(R.id.privateJournalRB);
        } else {
            group.check(R.id.publicJournalRB);
        }
        // Attached after check, so the initial selection does not call setPrivacy and rewrite the
        // stored value. Any privacy other than 2, for example 1, shows as public.
        group.setOnCheckedChangeListener(new JournalPrivacyChangeListener(owner));
    }

}
