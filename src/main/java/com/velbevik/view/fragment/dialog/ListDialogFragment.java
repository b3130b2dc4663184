package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * A titled message dialog (string resources); -1 leaves a part out. withFlag is kept in the
 * arguments for the screens that read it.
 */
public class ListDialogFragment extends BaseDialogFragment {

    public static void show(boolean withFlag, FragmentManager fm) {
        show(fm, -1, -1, -1, withFlag);
    }

    public static void show(FragmentManager fm, int titleId, int messageId, int selected) {
        show(fm, titleId, messageId, selected, false);
    }

    private static void show(FragmentManager fm, int titleId, int messageId, int selected, boolean withFlag) {
        if (fm == null) return;
        ListDialogFragment f = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        args.putInt("selected", selected);
        args.putBoolean("flag", withFlag);
        f.setArguments(args);
        fm.beginTransaction().add(f, ListDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle a = requireArguments();
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        if (a.getInt("title") > 0) b.setTitle(a.getInt("title"));
        if (a.getInt("message") > 0) b.setMessage(a.getInt("message"));
        b.setPositiveButton(android.R.string.ok, null);
        return b.create();
    }
}
