package com.velbevik.view.fragment.list.child;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Child page of a fragment showing the text resource it is given.
 */
public class FragmentLauncher extends BaseDialogFragment {

    public static void show(FragmentManager fm, int idRes) {
        if (fm == null) return;
        FragmentLauncher f = new FragmentLauncher();
        Bundle args = new Bundle();
        args.putInt("res", idRes);
        f.setArguments(args);
        fm.beginTransaction().add(f, FragmentLauncher.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int res = requireArguments().getInt("res");
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        if (res > 0) b.setMessage(res);
        return b.setPositiveButton(android.R.string.ok, null).create();
    }
}
