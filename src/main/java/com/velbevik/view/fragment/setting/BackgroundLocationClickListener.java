/*
 * Reacts to taps on the background-location switch, which GeneralSettingsFragment only attaches
 * when PermissionUtils.isQOrLater() is true. A checked switch clears the stored permission flags
 * and hands off to PermissionDialogs for the background-location notice. An unchecked switch shows
 * a confirmation dialog on the fragment's child fragment manager. The fragment then handles that
 * dialog's answer under request code 4463344, and its positive button opens app settings under
 * code 796.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.offline.ActionHandler;
import com.velbevik.f.permission.PermissionUtils;
import com.velbevik.permissions.PermissionDialogs;
import com.velbevik.permissions.PermissionResultHandler;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;

final class BackgroundLocationClickListener implements View.OnClickListener {
    private final GeneralSettingsFragment fragment;

    public BackgroundLocationClickListener(GeneralSettingsFragment f) {
        this.fragment = f;
    }

    /**
     * The switch's state at click time decides the path. Checked asks for background permission
     * through a dialog. Unchecked shows dialog 4463344, which points the user to app settings;
     * onDialogPositiveClick and onDialogNegativeClick handle the answer.
     */
    @Override
    public final void onClick(View v) {
        if (this.fragment.backgroundLocationSwitch.isChecked()) {
            PermissionResultHandler.resetPermissionFlags(fragment.getContext());
            PermissionDialogs.showBackgroundLocationNotice(false, fragment);
        } else {
            final FragmentManager manager = fragment.getChildFragmentManager();
            final Context context = fragment.getContext();
            // The dialog is skipped when the fragment has no context or child manager (for example
            // after it is detached), or when ActionHandler reports 796 as already shown, so
            // repeated taps do not stack copies.
            if ((context != null) && (manager != null) && (!ActionHandler.isDialogShown(796))) {
                // The message's two placeholders are filled with the app name and the
                // platform-specific background-permission label from PermissionUtils.
                AlertDialogFragment.show(4463344, context.getString(R.string.Settings),
                        context.getString(R.string.Cancel), context.getString(R.string.Settings),
                        context.getString(R.string.Turn_off_this_feature_by_going_to_the_location_permission_for_STRING_and_disabling__STRING_, context.getString(R.string.app_icone_name), PermissionUtils.getBackgroundPermissionLabel(context)), "796", manager);
            }
        }
    }
}
