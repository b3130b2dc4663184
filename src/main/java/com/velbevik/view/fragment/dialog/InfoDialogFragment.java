package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * An information message with a title and one closing button (its label resource given).
 */
public class InfoDialogFragment extends BaseDialogFragment {

    public static void show(int resCancel, String title, String message, String footer, FragmentManager fm) {
        if (fm == null) return;
        InfoDialogFragment f = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("cancel", resCancel);
        args.putString("title", title);
        args.putString("message", footer == null || footer.isEmpty() ? message : message + "\n\n" + footer);
        f.setArguments(args);
        fm.beginTransaction().add(f, InfoDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle a = requireArguments();
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        b.setTitle(a.getString("title"));
        b.setMessage(a.getString("message"));
        b.setNegativeButton(a.getInt("cancel"), null);
        return b.create();
    }
}
