package com.velbevik.view.trip.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.TripVisitUpdater;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Options of a visit of the trip list: write a note (FreeTextDialog), remove the visit, show or
 * hide the hidden visits, the accommodation documents. The list hears each choice as result
 * 1040 with its code (900000 reload, 12111112 hidden visits, 12111113 accommodation).
 */
public class VisitOptionsDialog extends BaseDialogFragment {

    private static final String TAG = VisitOptionsDialog.class.getName();

    public static void show(FragmentManager fm, int poiId, int visitId) {
        if (fm == null) return;
        VisitOptionsDialog f = new VisitOptionsDialog();
        Bundle args = new Bundle();
        args.putInt("poi", poiId);
        args.putInt("visit", visitId);
        f.setArguments(args);
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int visitId = requireArguments().getInt("visit");
        final Context context = requireContext().getApplicationContext();
        String[] options = {getString(R.string.Write_a_note), getString(R.string.Delete),
                getString(R.string.Show_hidden_visits), getString(R.string.Accommodation)};
        return new AlertDialog.Builder(requireContext()).setItems(options, (dialog, which) -> {
            if (which == 0) {
                FreeTextDialog.show(getParentFragmentManager(), 1043240);
            } else if (which == 1) {
                changeThenReload(() -> TripVisitUpdater.removeVisit(visitId, DatabaseHelper.getInstance(context)));
            } else {
                onDialogPositiveClick(1040, null, which == 2 ? 12111112 : 12111113);
            }
        }).create();
    }
}
