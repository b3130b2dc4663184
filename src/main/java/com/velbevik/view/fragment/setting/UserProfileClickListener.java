/*
 * Opens a logout confirmation alert in UserProfileFragment's child fragment manager when the
 * profile view is tapped.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;

final class UserProfileClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    public UserProfileClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The action id R.string.Log_out_from_account is what
        // UserProfileFragment.onDialogPositiveClick matches to start the logout.
        AlertDialogFragment.show(
                R.string.Log_out_from_account,
                fragment.getString(R.string.Logout),
                fragment.getString(R.string.Cancel),
                fragment.getString(R.string.Log_out_from_account), null, false, fragment.getChildFragmentManager());
    }
}
