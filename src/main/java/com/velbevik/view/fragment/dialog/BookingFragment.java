package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Details of a booked item: its title and text.
 */
public class BookingFragment extends BaseDialogFragment {

    public static void show(int itemId, String title, String text, FragmentManager fm) {
        if (fm == null) return;
        BookingFragment f = new BookingFragment();
        Bundle args = new Bundle();
        args.putInt("id", itemId);
        args.putString("title", title);
        args.putString("text", text);
        f.setArguments(args);
        fm.beginTransaction().add(f, BookingFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle a = requireArguments();
        return new AlertDialog.Builder(requireActivity()).setTitle(a.getString("title")).setMessage(a.getString("text"))
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
