/*
 * Opens a logout confirmation alert in MoreMenuDialogFragment's child fragment manager when the
 * logout button is tapped.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;

final class MoreMenuLogoutListener implements View.OnClickListener {

    private final MoreMenuDialogFragment fragment;

    public MoreMenuLogoutListener(MoreMenuDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Uses R.string.Log_out_from_account as the action id, the id
        // MoreMenuDialogFragment.onDialogPositiveClick checks before calling the activity's
        // logout.
        AlertDialogFragment.show(
                R.string.Log_out_from_account,
                fragment.getString(R.string.Logout),
                fragment.getString(R.string.Cancel),
                fragment.getString(R.string.Log_out_from_account), null, false, fragment.getChildFragmentManager());
    }
}
