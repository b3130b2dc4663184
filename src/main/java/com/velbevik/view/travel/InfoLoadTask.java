/*
 * Fetches the url stored for a key and id through AncillaryInfo.getUrl off the main thread, and
 * shows it in an untitled web dialog. TravelNavigation.onItemClick builds it for the hotel booking
 * button, passing the holder's booking key and its list position as the id.
 */
package com.velbevik.view.travel;

import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.AncillaryInfo;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMtripActivity;

/**
 * Loads the url stored for the given key and shows it in a web dialog.
 */
final class InfoLoadTask extends BackgroundTask{
    final String key;
    final BaseMtripActivity activity;
    final int id;
    final long startDate;
    final long endDate;
    final int count;

    InfoLoadTask(String key, BaseMtripActivity activity, int id, long startDate, long endDate, int count) {
        this.key = key;
        this.activity = activity;
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.count = count;
    }

    @Override
    public final Object doInBackground() throws Exception {
        try{
            return AncillaryInfo.getUrl(key, DatabaseHelper.getInstance(activity.getApplicationContext()), id);
        }catch (Exception ex){
            ErrorLogger.log(ex, false);
        }
        // An empty string stands for a failed lookup, and onPostExecute then shows nothing.
        return "";
    }

    @Override
    public final void onPostExecute(final Object params) {
        super.onPostExecute(params);
        // The dialog opens with no title and true as its third argument, while
        // TravelNavigation.showWebContent passes false there.
        if(!StringUtils2.isEmpty((String)params))
            NavigationHelper.showWebDialog(null, (String)params, true, activity.getSupportFragmentManager());
    }
}
