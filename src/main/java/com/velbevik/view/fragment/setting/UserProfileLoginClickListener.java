/*
 * Opens the login dialog from the profile's login button, only when the fragment reports an
 * internet connection.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.login.LoginDialogFragment;

final class UserProfileLoginClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    public UserProfileLoginClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
            // Shown in the profile's child manager with 54 as both codes, the value onLoginResult
            // checks.
            LoginDialogFragment.show(54,
                    54, fragment.getChildFragmentManager());
        }
    }
}
