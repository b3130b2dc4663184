package com.velbevik.view.trip.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.TripSession;
import com.velbevik.database.TripVisitUpdater;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * A note written into the trip's current day (a free text visit). Once saved the list hears
 * result 1040 / 900000 (reload); cancelling reports the dialog's id.
 */
public class FreeTextDialog extends BaseDialogFragment {

    private static final String TAG = FreeTextDialog.class.getName();

    public static void show(FragmentManager fm, int idDialog) {
        if (fm == null) return;
        FreeTextDialog f = new FreeTextDialog();
        Bundle args = new Bundle();
        args.putInt("id", idDialog);
        f.setArguments(args);
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        input.setId(R.id.noteET);
        final Context context = requireContext().getApplicationContext();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Write_a_note)
                .setView(input)
                .setPositiveButton(R.string.Save, (dialog, which) -> {
                    final String text = input.getText().toString().trim();
                    if (StringUtils2.isEmpty(text)) return;
                    changeThenReload(() -> {
                        DatabaseHelper db = DatabaseHelper.getInstance(context);
                        TripSession session = TripSession.getInstance(db);
                        return TripVisitUpdater.addFreeText(text, session.day, session.tripId, db);
                    });
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDialogCancel(requireArguments().getInt("id"));
    }
}
