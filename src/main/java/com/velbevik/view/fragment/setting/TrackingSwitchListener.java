/*
 * Saves the tracking switch state. Checked stores UTA 3 and unchecked stores 2; onViewCreated
 * compares UTA with 3 to restore the switch. It also resets KTTSSL to -1, records
 * HAS_TRACKING_ACTIVED, and only when turned on asks LocationRequestManager for a location with
 * the fragment as requester.
 */
package com.velbevik.view.fragment.setting;

import android.widget.CompoundButton;

import com.velbevik.f.location.LocationRequestManager;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.component.SwitchButton;

final class TrackingSwitchListener implements SwitchButton.OnCheckedChangeListener {
    private final GeneralSettingsFragment fragment;

    public TrackingSwitchListener(GeneralSettingsFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final AppSettings settings = AppSettings.getInstance(fragment.getContext());
        settings.putInt("UTA", isChecked ? 3 : 2);
        settings.putLong("KTTSSL", -1L);
        settings.putBoolean("HAS_TRACKING_ACTIVED", isChecked);
        if (isChecked)
            LocationRequestManager.getInstance().requestLocation(300, true, true, true, false, fragment);
    }
}
