package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;

/**
 * The live page of the menu (opened only when connected).
 */
public class LiveDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm) {
        new LiveDialogFragment().show(fm, "LiveDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Live)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
