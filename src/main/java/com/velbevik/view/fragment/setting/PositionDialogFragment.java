package com.velbevik.view.fragment.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.config.ApiConfig2;
import com.velbevik.dao.services.location.LocationUtils;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Position entry of the More menu: the device's last known position (latitude, longitude), or
 * that there is none yet.
 */
public class PositionDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, PositionDialogFragment.class.toString());
        new PositionDialogFragment().show(fragmentManager, PositionDialogFragment.class.toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Location location = LocationUtils.lastLocation(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.My_position)
                .setMessage(location == null ? getString(R.string.No_position_yet)
                        : String.format(ApiConfig2.LOCALE, "%.5f, %.5f", location.getLatitude(), location.getLongitude()))
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
