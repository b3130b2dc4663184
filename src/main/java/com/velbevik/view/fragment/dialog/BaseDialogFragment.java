package com.velbevik.view.fragment.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs. Dialog answers it does not handle go on to its parent fragment or
 * activity.
 */
public class BaseDialogFragment extends DialogFragment implements DialogListener {

    /** Dismisses the dialog already shown under tag, if any. */
    public static void dismissExisting(FragmentManager fm, String tag) {
        if (fm == null) return;
        Fragment f = fm.findFragmentByTag(tag);
        if (f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
    }

    /** True once the dialog is leaving or its activity is gone or finishing. */
    public boolean isClosing() {
        FragmentActivity a = getActivity();
        return a == null || a.isFinishing() || !isAdded() || isRemoving();
    }

    private DialogListener next() {
        if (getParentFragment() instanceof DialogListener) return (DialogListener) getParentFragment();
        if (getActivity() instanceof DialogListener) return (DialogListener) getActivity();
        return null;
    }

    @Override
    public void onDialogPositiveClick(int idDialog, String tag, Object data) {
        DialogListener l = next();
        if (l != null) l.onDialogPositiveClick(idDialog, tag, data);
    }

    @Override
    public void onDialogNegativeClick(int idDialog, String tag, Object data) {
        DialogListener l = next();
        if (l != null) l.onDialogNegativeClick(idDialog, tag, data);
    }

    @Override
    public void onDialogCancel(int idDialog) {
        DialogListener l = next();
        if (l != null) l.onDialogCancel(idDialog);
    }
}
