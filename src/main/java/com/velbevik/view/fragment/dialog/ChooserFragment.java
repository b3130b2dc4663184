package com.velbevik.view.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

/**
 * Date chooser starting at selectedValue (ms); the chosen date goes back as milliseconds text in
 * onDialogPositiveClick(-1, ...). afterToday keeps past days out.
 */
public class ChooserFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm, boolean month, long selectedValue, boolean afterToday, long userTimeZoneOffset, long firstDate, boolean dayChooser) {
        if (fm == null) return;
        ChooserFragment f = new ChooserFragment();
        Bundle args = new Bundle();
        args.putLong("selected", selectedValue);
        args.putBoolean("afterToday", afterToday);
        f.setArguments(args);
        fm.beginTransaction().add(f, ChooserFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        long selected = requireArguments().getLong("selected");
        if (selected > 0) c.setTimeInMillis(selected);
        DatePickerDialog d = new DatePickerDialog(requireActivity(), (v, y, m, day) -> {
            c.set(y, m, day);
            onDialogPositiveClick(-1, String.valueOf(c.getTimeInMillis()), null);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (requireArguments().getBoolean("afterToday")) d.getDatePicker().setMinDate(System.currentTimeMillis());
        return d;
    }
}
