package com.velbevik.view.fragment.journal.list.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.sync.JournalSync;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Posts a new text entry: it is saved in the current journal and uploaded, then the parent
 * fragment (else the activity) hears Listener.onEntryPosted.
 */
public class NewJournalEntryDialog extends BaseDialogFragment {

    public interface Listener {
        void onEntryPosted();
    }

    private static final String TAG = NewJournalEntryDialog.class.toString();

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, TAG);
        new NewJournalEntryDialog().show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_note_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText noteET = view.findViewById(R.id.noteET);
        view.findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.saveBtn).setOnClickListener(v -> {
            String text = noteET.getText().toString().trim();
            if (!StringUtils2.isEmpty(text)) post(text);
        });
    }

    private void post(final String text) {
        final Context context = getActivity().getApplicationContext();
        final Fragment parent = getParentFragment();
        final Object activity = getActivity();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                JournalEntryDao.saveNote(null, text, DatabaseHelper.getInstance(context));
                JournalSync.runSync(true, false, context);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                if (parent instanceof Listener) {
                    ((Listener) parent).onEntryPosted();
                } else if (activity instanceof Listener) {
                    ((Listener) activity).onEntryPosted();
                }
            }
        });
        dismiss();
    }
}
