package com.velbevik.view;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.globaltravel.app.R;
import com.velbevik.api.GuideCatalog;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppConfig;
import com.velbevik.view.guide.model.GuideItem;

import java.util.ArrayList;

/**
 * Guide store (in-app purchases): the store catalogue's guides (GuideCatalog), each owned or not.
 * Opened with "restore_previous_p" to restore purchased guides. There is no store here: every
 * purchase is unpaid, so the restore finds none and says so. Back starts the app again.
 */
public class GuideIAMtripActivity extends BaseMtripActivity {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);
        final boolean restore = settings.getBoolean("restore_previous_p", false);
        settings.putBoolean("restore_previous_p", false);
        TaskRunner.execute(new BackgroundTask<ArrayList<GuideItem>>() {
            @Override
            public ArrayList<GuideItem> doInBackground() throws Exception {
                return GuideCatalog.loadGuides(restore, AppConfig.appCode, getApplicationContext());
            }

            @Override
            public void onPostExecute(ArrayList<GuideItem> guides) {
                if (isFinishing()) return;
                final ArrayList<String> rows = new ArrayList<>();
                for (GuideItem g : guides) {
                    rows.add(g.isYourGuides || g.isAvailableHeader ? g.title
                            : g.title + "\n" + getString(g.owned ? R.string.Owned : R.string.Not_owned));
                }
                listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
                if (restore) showToast(R.string.No_purchased_guides_to_restore);
            }
        });
    }

    @Override
    public void exit() {
        restartApp();
    }
}
