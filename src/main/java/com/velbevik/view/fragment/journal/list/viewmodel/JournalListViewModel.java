package com.velbevik.view.fragment.journal.list.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.DistanceFormatter;
import com.velbevik.view.fragment.journal.model.JournalItem;

import java.util.ArrayList;

/**
 * Entries of the current journal for JournalListFragment2, loaded off the main thread.
 */
public class JournalListViewModel extends AndroidViewModel {

    public final MutableLiveData<ArrayList<JournalItem>> journals = new MutableLiveData<>();

    public JournalListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Same load as JournalGridFragment's loader: group data is synced first, then the entries are
     * read; busy is passed on to the query.
     */
    public void load(final boolean busy) {
        final Application context = getApplication();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                GroupSync.sync(db);
                return JournalEntryDao.loadJournals(DistanceFormatter.getDateFormat(context), busy, db, context);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                if (result != null) journals.setValue((ArrayList<JournalItem>) result);
            }
        });
    }
}
