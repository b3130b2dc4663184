/*
 * Hidden report trigger on the home currency title, driven by the fragment's tapCount. Starting
 * from 0, every ninth tap sends an error-report email through NavigationHelper and counts it in
 * "userErrorRequest". Once four sends are recorded, a qualifying tap sends nothing and pushes
 * tapCount to -500, so 509 more taps pass before the next check.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

import com.velbevik.NavigationHelper;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;

final class ReportClickListener implements View.OnClickListener {
    private final GeneralSettingsFragment fragment;

    public ReportClickListener(GeneralSettingsFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(View v) {
        final int count = fragment.tapCount;
        if (count < 8)
            fragment.tapCount = count + 1;
        else {
            fragment.tapCount = 0;
            final int userErrorRequestCount = AppSettings.getInstance(fragment.getContext()).getInt("userErrorRequest", 0);
            // Counts 0 through 3 still send, so at most four reports go out; a count of 4 or more
            // blocks.
            if (userErrorRequestCount > 3) {
                fragment.tapCount = -500;
                return;
            }

            AppLog.log("User requesting report ");
            AppSettings.getInstance(fragment.getContext()).putInt("userErrorRequest", userErrorRequestCount + 1);
            NavigationHelper.sendErrorEmail("User request report", (BaseMtripActivity) fragment.getActivity());
        }
    }
}
