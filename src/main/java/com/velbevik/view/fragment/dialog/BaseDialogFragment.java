package com.velbevik.view.fragment.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;

import java.util.concurrent.Callable;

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

    /**
     * Runs the change off the main thread; once it reports done, the parent fragment (else the
     * activity) hears result 1040 / 900000 (reload its list).
     */
    protected final void changeThenReload(final Callable<Boolean> change) {
        final DialogListener parent = next();
        TaskRunner.execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                return change.call();
            }

            @Override
            public void onPostExecute(Boolean done) {
                if (done && parent != null) {
                    parent.onDialogPositiveClick(1040, null, 900000);
                }
            }
        });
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
