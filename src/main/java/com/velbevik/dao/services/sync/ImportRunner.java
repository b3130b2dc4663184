package com.velbevik.dao.services.sync;

import android.content.Context;
import android.content.Intent;

import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.AppSyncIntentService;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.database.GuideQueries;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

/**
 * Downloads a guide's data package and sets up its database.
 */
public final class ImportRunner {
    private static final Intent importIntent = new Intent("ba10.com.globaltravel.app");

    /**
     * Fetches the package of state.sku in the user's language, then sets up its database. Progress
     * goes to task only when withProgress is set; check makes the package download verify files
     * already on the device. In import mode the caller has dropped the package index, so the
     * package is fetched again from its start.
     */
    public static boolean downloadGuide(DownloadState state, Context context, LocationTask task, boolean withProgress, boolean check, boolean importMode) {
        try {
            boolean ok = DaoManager.from(context).downloadPackage(new String[]{AppSettings.getInstance(context).locale.getLanguage()}, state.sku, false, FileStorage.getInstance(context).getNetworkPolicy(), state.preview, DebugLog.isDebug(), state.local, check, state, withProgress ? task : null, new double[]{20.0d, 1.0d});
            return ok && OfflineDownloader.applyOfflinePackage(state.sku, context);
        } catch (Exception e) {
            ErrorLogger.log(e, true);
            return false;
        }
    }

    /**
     * Action 5: downloads the selected guide again and reports the result with request code 5.
     */
    public static void run(final AppSyncIntentService service) {
        final Context context = service.getApplicationContext();
        final String sku = GuideQueries.getSelectedSku(DatabaseHelper.getInstance(context));
        if (!StringUtils2.isEmpty(sku)) {
            service.enqueueTask(new AppSyncIntentService.Task2("") {
                @Override
                public final void run() {
                    succeeded = downloadGuide(new DownloadState(sku, false, false, -1), context, service, true, true, false);
                }
            });
        }
        int result = service.drainQueue(importIntent, true);
        if (!service.isActive()) return;
        service.broadcastIntent(importIntent, result == -1 ? 122 : result == 0 ? 125 : 121, 5);
    }
}
