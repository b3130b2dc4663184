package com.velbevik.view.fragment.journal.list.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Asked when the journal has no sync account yet: on OK the parent fragment (else the activity)
 * syncs the journal, which creates it on the server.
 */
public class SyncAccountDialog extends BaseDialogFragment {

    public interface Listener {
        void syncJournal();
    }

    private static final String TAG = SyncAccountDialog.class.toString();

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, TAG);
        new SyncAccountDialog().show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.Sync_your_journal_to_share_it_and_keep_it_safe)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Sync, (dialog, which) -> {
                    if (getParentFragment() instanceof Listener) {
                        ((Listener) getParentFragment()).syncJournal();
                    } else if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).syncJournal();
                    }
                })
                .create();
    }
}
