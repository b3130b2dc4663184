package com.velbevik.view.fragment.trip.userreview;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.ReviewQueries;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.BaseMainMtripActivity;

import java.util.ArrayList;

/**
 * Review of the day's activities, opened from the review reminder of UserReviewReceiver: the
 * visits waiting for a review (ReviewQueries); a tap opens the visit's UserReviewDialog, whose save
 * reloads the list.
 */
public class UserReviewListActivity extends BaseMainMtripActivity {

    private final ArrayList<Integer> visitIds = new ArrayList<>();
    private ListView listView;

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        listView = new ListView(this);
        listView.setOnItemClickListener((parent, view, position, id) ->
                UserReviewDialog.show(visitIds.get(position), getSupportFragmentManager()));
        setContentView(listView);
        load();
    }

    /** A saved review (UserReviewDialog's result 1040) reloads the list. */
    @Override
    public void onDialogPositiveClick(int idDialog, String tag, Object data) {
        if (idDialog == 1040) {
            load();
        } else {
            super.onDialogPositiveClick(idDialog, tag, data);
        }
    }

    private void load() {
        final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        final ArrayList<Integer> ids = new ArrayList<>();
        TaskRunner.execute(new BackgroundTask<ArrayList<String>>() {
            @Override
            public ArrayList<String> doInBackground() throws Exception {
                final ArrayList<String> names = new ArrayList<>();
                try (Cursor c = ReviewQueries.queryPendingReviews(db)) {
                    while (c.moveToNext()) {
                        ids.add(c.getInt(0));
                        names.add(c.getString(1));
                    }
                }
                return names;
            }

            @Override
            public void onPostExecute(ArrayList<String> names) {
                if (!isFinishing()) {
                    visitIds.clear();
                    visitIds.addAll(ids);
                    listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
                }
            }
        });
    }
}
