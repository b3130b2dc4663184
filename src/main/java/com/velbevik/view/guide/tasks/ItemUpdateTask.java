package com.velbevik.view.guide.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.SkuQueries;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.guide.GuideActivityFragment;

/**
 * Stores the new state of a guide item, then reloads the guide list.
 */
public class ItemUpdateTask extends AsyncTask<Void, Void, Boolean> {

    private final GuideActivityFragment fragment;
    private final Context context;
    private final int id;
    private final int value;

    public ItemUpdateTask(GuideActivityFragment fragment, int id, int value) {
        this.fragment = fragment;
        this.context = fragment.requireContext().getApplicationContext();
        this.id = id;
        this.value = value;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            SkuQueries.setDownloadState(id, value, DatabaseHelper.getInstance(context));
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        if (updated && !fragment.isInactive()) {
            fragment.reloadGuideLoader();
        }
    }
}
