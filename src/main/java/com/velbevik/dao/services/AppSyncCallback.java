package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.database.GroupSync;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.StringUtils2;

/**
 * Loads groups in the background, then starts sync action 0 with the instant flag when the result
 * is true.
 */
final class AppSyncCallback extends BackgroundTask {
    final Context context;
    final boolean flag;

    AppSyncCallback(Context context) {
        this.context = context;
        // Always false, so the sync started from onResult never asks for pictures.
        this.flag = false;
    }

    @Override
    public final void onPostExecute(Object obj) {
        // The load result from doInBackground is expected to be a Boolean or null; any other type
        // fails this cast.
        Boolean result = (Boolean)obj;
        super.onPostExecute(result);
        if(StringUtils2.isTrue(result)) {
            AppSyncLauncher.startSyncWithPics(0, AppSyncCallback.this.flag, true, AppSyncCallback.this.context);
        }

    }

    @Override
    public final Object doInBackground() throws Exception {
        return GroupSync.loadGroups(this.context);
    }
}
