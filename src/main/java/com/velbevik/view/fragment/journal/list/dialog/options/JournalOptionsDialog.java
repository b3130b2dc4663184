package com.velbevik.view.fragment.journal.list.dialog.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;
import com.velbevik.view.fragment.journal.list.dialog.note.NoteDialogFragment;

/**
 * Options of one of the user's own entries: edit its text, or delete it. A deletion is reported to
 * the parent fragment (else the activity) through Listener.onJournalUpdated.
 */
public class JournalOptionsDialog extends BaseDialogFragment {

    public interface Listener {
        void onJournalUpdated(String journalId, boolean unmoderated);
    }

    private static final String TAG = JournalOptionsDialog.class.toString();

    public static void show(String journalId, FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, TAG);
        JournalOptionsDialog dialog = new JournalOptionsDialog();
        Bundle args = new Bundle();
        args.putString("journal_id", journalId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String journalId = getArguments() != null ? getArguments().getString("journal_id") : null;
        String[] options = {getString(R.string.Edit), getString(R.string.Delete)};
        return new AlertDialog.Builder(getActivity())
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        NoteDialogFragment.show(journalId, getParentFragmentManager());
                    } else {
                        delete(journalId);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    private void delete(final String journalId) {
        final Context context = getActivity().getApplicationContext();
        final Fragment parent = getParentFragment();
        final Object activity = getActivity();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                JournalEntryDao.removeEntry(journalId, DatabaseHelper.getInstance(context));
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                if (parent instanceof Listener) {
                    ((Listener) parent).onJournalUpdated(journalId, false);
                } else if (activity instanceof Listener) {
                    ((Listener) activity).onJournalUpdated(journalId, false);
                }
            }
        });
    }
}
