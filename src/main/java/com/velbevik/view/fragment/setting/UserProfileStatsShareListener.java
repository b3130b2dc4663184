/*
 * Opens the stats share dialog for users with credentials, or the login dialog for users without
 * them.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.dialog.ShareStatsDialogFragment;
import com.velbevik.view.fragment.login.LoginDialogFragment;

final class UserProfileStatsShareListener implements View.OnClickListener {

    private final UserProfileStatsFragment fragment;

    public UserProfileStatsShareListener(UserProfileStatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (AppSettings.hasCredentials(fragment.getContext())) {
            ShareStatsDialogFragment.show(fragment.getChildFragmentManager());
        } else {
            // Unlike the profile's login button, this login dialog goes to the host fragment
            // manager, with 54 as both codes.
            LoginDialogFragment.show(
                    54,
                    54, fragment.getHostFragmentManager());
        }
    }
}
