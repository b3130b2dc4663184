package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.tools.ErrorLogger;

/**
 * Tells that the device location is off and offers the location settings; the parent fragment,
 * else the activity, is told through its Listener that its location data may have changed.
 */
public class LocationDisabledDialog extends BaseDialogFragment {

    public interface Listener {
        void onDataChanged();
    }

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, LocationDisabledDialog.class.toString());
        new LocationDisabledDialog().show(fragmentManager, LocationDisabledDialog.class.toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Action_Required)
                .setMessage(getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)))
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Settings, (dialog, which) -> openSettings())
                .create();
    }

    private void openSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        if (getParentFragment() instanceof Listener) {
            ((Listener) getParentFragment()).onDataChanged();
        } else if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onDataChanged();
        }
    }
}
