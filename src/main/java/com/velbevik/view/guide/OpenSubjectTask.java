/*
 * Background task that checks SubjectItem.hasPois for a subject and then opens the subject's PDF
 * or shows its title HTML. checkStatus returns 200 when hasPois is true, 201 when it is false, and
 * -1 when the check throws. onPostExecute acts only on 200 and 201, so a failed check opens
 * nothing.
 */
package com.velbevik.view.guide;

import android.content.Context;

import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.SubjectItem;
import com.velbevik.database.TitleQueries;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.PdfOpener;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.BaseParseActivity;

final class OpenSubjectTask extends BackgroundTask<Integer> {
    final int id;
    final BaseParseActivity activity;

    OpenSubjectTask(BaseParseActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final Integer doInBackground() {
        return checkStatus();
    }

    @Override
    public final void onPostExecute(Integer hasPoi) {
        // If the activity is finishing, neither the PDF nor the dialog is opened.
        if (activity.isFinishing()) {
            return;
        }

        if (hasPoi.intValue() == 200) {
            PdfOpener.open(id, activity);
        } else if (hasPoi.intValue() == 201) {
            Context context = activity.getApplicationContext();
            DatabaseHelper database = DatabaseHelper.getInstance(context);
            // The title HTML is read here on the UI side, after the background step has finished.
            String html = TitleQueries.getTitle(id, database);

            FileStorage fileStorage = FileStorage.getInstance(context);
            String path = "file://" + fileStorage.getDataDir() + "/files";

            DebugLog.flush();
            NavigationHelper.showInfoWebDialog("", html, path, activity);
        }
    }

    private Integer checkStatus() {
        try {
            Context context = activity.getApplicationContext();
            DatabaseHelper database = DatabaseHelper.getInstance(context);
            boolean hasPoi = SubjectItem.hasPois(database, id);

            if (hasPoi) {
                return 200;
            }

            return 201;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            // -1 matches neither 200 nor 201, so onPostExecute ignores it.
            return -1;
        }
    }
}
