/*
 * Persists the auto-sync switch: each toggle writes the new checked state to AppSettings through
 * the owning settings dialog's context. JournalSettingsDialog attaches this listener only for
 * journals that are not shared.
 */
package com.velbevik.view.fragment.journal;

import android.widget.CompoundButton;

import com.velbevik.tools.AppSettings;
import com.velbevik.view.component.SwitchButton;

final class AutoSyncCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final JournalSettingsDialog owner;

    public AutoSyncCheckListener(JournalSettingsDialog journalSettingsDialog) {
        owner = journalSettingsDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean autoSync) {
        AppSettings.setAutoSync(owner.getContext(), autoSync);
    }
}
