package com.velbevik.view.fragment.journal.list.dialog.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.DistanceFormatter;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;
import com.velbevik.view.fragment.journal.model.JournalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries one author wrote in the current journal, opened from the author's name on a row.
 * id is the entry the name was tapped on.
 */
public class AccountJournalDialog extends BaseDialogFragment {

    private static final String TAG = AccountJournalDialog.class.toString();

    public static void show(int accountId, long id, FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, TAG);
        AccountJournalDialog dialog = new AccountJournalDialog();
        Bundle args = new Bundle();
        args.putInt("account_id", accountId);
        args.putLong("entry_id", id);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Journal)
                .setMessage("")
                .setPositiveButton(R.string.OK, null)
                .create();
        final int accountId = getArguments() != null ? getArguments().getInt("account_id", -1) : -1;
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                List<JournalItem> items = JournalEntryDao.loadJournals(DistanceFormatter.getDateFormat(getContext()),
                        false, DatabaseHelper.getInstance(getContext()), getContext());
                List<JournalItem> own = new ArrayList<>();
                if (items != null) {
                    for (JournalItem item : items) {
                        if (item.accountId == accountId && !item.isAddRow()) own.add(item);
                    }
                }
                return own;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                if (isClosing() || result == null) return;
                List<JournalItem> own = (List<JournalItem>) result;
                if (!own.isEmpty() && !StringUtils2.isEmpty(own.get(0).authorName)) {
                    dialog.setTitle(own.get(0).authorName);
                }
                StringBuilder text = new StringBuilder();
                for (JournalItem item : own) {
                    text.append(StringUtils2.nullToEmpty(item.dateText)).append("  ")
                            .append(StringUtils2.nullToEmpty(item.placeTitle)).append('\n');
                    if (!StringUtils2.isEmpty(item.text)) text.append(item.text).append('\n');
                    text.append('\n');
                }
                dialog.setMessage(text.toString().trim());
            }
        });
        return dialog;
    }
}
