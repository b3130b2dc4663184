package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;

/**
 * The tools page of the menu.
 */
public class ToolsDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm) {
        new ToolsDialogFragment().show(fm, "ToolsDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Tools)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
