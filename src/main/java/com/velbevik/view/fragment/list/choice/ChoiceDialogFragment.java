package com.velbevik.view.fragment.list.choice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.TripQueries;
import com.velbevik.database.TripSession;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Choice of a day of the current trip, with the selected one checked. The chosen day is sent as
 * the fragment result RESULT_KEY to the manager it was shown in (the day bar listens there).
 */
public class ChoiceDialogFragment extends BaseDialogFragment {

    public static final String RESULT_KEY = ChoiceDialogFragment.class.getName();

    /** allowSame: picking the day already selected is sent too. */
    public static void show(FragmentManager fm, int selected, boolean allowSame) {
        if (fm == null) return;
        ChoiceDialogFragment f = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("selected", selected);
        args.putBoolean("same", allowSame);
        f.setArguments(args);
        fm.beginTransaction().add(f, RESULT_KEY).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle a = requireArguments();
        final int selected = a.getInt("selected");
        Context context = requireContext();
        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
        TripSession session = TripSession.load(db);
        Integer[] found = session == null ? null : TripQueries.getTripDayNumbers(session.tripId, db);
        final Integer[] days = found == null ? new Integer[]{selected} : found;
        String[] labels = new String[days.length];
        int checked = -1;
        for (int i = 0; i < days.length; i++) {
            labels[i] = getString(R.string.Day__d, days[i]);
            if (days[i] == selected) checked = i;
        }
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dismiss();
                    if (days[which] == selected && !a.getBoolean("same")) return;
                    Bundle result = new Bundle();
                    result.putInt(RESULT_KEY, days[which]);
                    getParentFragmentManager().setFragmentResult(RESULT_KEY, result);
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
