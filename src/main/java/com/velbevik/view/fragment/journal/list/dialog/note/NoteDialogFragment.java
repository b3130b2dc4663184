package com.velbevik.view.fragment.journal.list.dialog.note;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;
import com.velbevik.view.fragment.journal.list.JournalListener;
import com.velbevik.view.fragment.journal.list.dialog.options.JournalOptionsDialog;

/**
 * Writes a note entry in the current journal, or edits the text of an existing entry; blank text is
 * not saved. After a save the parent fragment (else the activity) is told through
 * JournalListener.onJournalChanged, or JournalOptionsDialog.Listener for an entry edited from its options.
 */
public class NoteDialogFragment extends BaseDialogFragment {

    /** Implemented by the journal host: opens an entry (new ones included) for editing. */
    public interface Listener {
        void editJournalEntry(String entryUuid, boolean refreshOnly);
    }

    private static final String TAG = NoteDialogFragment.class.toString();

    /** entryId null writes a new note. */
    public static void show(String entryId, FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, TAG);
        NoteDialogFragment fragment = new NoteDialogFragment();
        Bundle args = new Bundle();
        args.putString("entry_id", entryId);
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    private String entryId;
    private EditText noteET;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_note_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        entryId = getArguments() != null ? getArguments().getString("entry_id") : null;
        noteET = view.findViewById(R.id.noteET);
        view.findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.saveBtn).setOnClickListener(v -> save());
        if (entryId == null) return;
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return JournalEntryDao.getText(entryId, DatabaseHelper.getInstance(getContext()));
            }

            @Override
            public void onPostExecute(Object result) {
                if (!isClosing() && noteET != null && result != null) noteET.setText((String) result);
            }
        });
    }

    private void save() {
        final String text = noteET.getText().toString().trim();
        if (StringUtils2.isEmpty(text)) return;
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return JournalEntryDao.saveNote(entryId, text, DatabaseHelper.getInstance(getContext()));
            }

            @Override
            public void onPostExecute(Object result) {
                if (isClosing()) return;
                // an entry edited from its options goes back to the list that offered them
                if (entryId != null && getParentFragment() instanceof JournalOptionsDialog.Listener) {
                    ((JournalOptionsDialog.Listener) getParentFragment()).onJournalUpdated(entryId, false);
                } else if (getParentFragment() instanceof JournalListener) {
                    ((JournalListener) getParentFragment()).onJournalChanged();
                } else if (getActivity() instanceof JournalListener) {
                    ((JournalListener) getActivity()).onJournalChanged();
                }
                dismiss();
            }
        });
    }
}
