package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.services.MapServices;

/**
 * Asks to download the travel content (message resource idResMsg, else the trip's guides); OK
 * downloads the main voyage's guides (DownloadIntentService action 232).
 */
public class DownloadFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm, int totalSize, int voyageId, int downloadTypeId, int idResMsg, boolean showProgressWithRetry, boolean backOnLoadTrip) {
        if (fm == null) return;
        DownloadFragment f = new DownloadFragment();
        Bundle args = new Bundle();
        args.putInt("size", totalSize);
        args.putInt("voyage", voyageId);
        args.putInt("type", downloadTypeId);
        args.putInt("msg", idResMsg);
        f.setArguments(args);
        fm.beginTransaction().add(f, DownloadFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int msg = requireArguments().getInt("msg");
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        // only the app's resources (0x7f...) are messages: the trip map passes its period order here
        b.setTitle(R.string.Your_Guides).setMessage(msg >>> 24 == 0x7f ? msg : R.string.Download_the_travel_guides_of_your_trip_for_100_POURCENT__offline_access);
        return b.setPositiveButton(R.string.OK, (d, w) -> MapServices.startImportD2(false, false, requireContext().getApplicationContext()))
                .setNegativeButton(R.string.Cancel, null).create();
    }
}
