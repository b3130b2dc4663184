package com.velbevik.view.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Tells that no app can open the link, and shows the link.
 */
public class NoBrowserDialog extends BaseDialogFragment {

    public static void show(String url, FragmentManager fm) {
        if (fm == null) return;
        NoBrowserDialog f = new NoBrowserDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        fm.beginTransaction().add(f, NoBrowserDialog.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.noBrowserFound)
                .setMessage(requireArguments().getString("url"))
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
