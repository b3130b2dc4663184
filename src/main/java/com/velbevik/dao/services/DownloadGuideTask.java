/*
 * Downloads one guide for the service's download action and stores the outcome in succeeded, which
 * decides whether the service starts the import and sends 122, or sends 121.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DaoSession;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.sync.ImportRunner;
import com.velbevik.tools.NetworkUtils;

final class DownloadGuideTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;
    final boolean importMode;
    final Context context;
    final DownloadState downloadState;
    final Intent intent;

    DownloadGuideTask(final AppSyncIntentService owner, final String name, final boolean importMode, final Context context, final DownloadState downloadState, final Intent intent) {
        super(name);
        this.owner = owner;
        this.importMode = importMode;
        this.context = context;
        this.downloadState = downloadState;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // In import mode without a connection the task reports success without downloading;
        // online, it first deletes this sku's index download row and ignores any SQL error.
        if (this.importMode) {
            if (!NetworkUtils.isOnline(this.context)) {
                this.succeeded = true;
                return;
            }
            final DaoSession session = DaoManager.getSession(this.context);
            final String sku = this.downloadState.sku;
            // Quotes are doubled so the sku stays a single SQL literal
            final String safeSku = sku != null ? sku.replace("'", "''") : null;
            try {
                // A null sku is concatenated as the text null, so the delete compares zsku with
                // 'null'.
                session.execSql(" delete from ZDATADOWNLOAD  where  zfile='index'  and zsku = '" + safeSku + "'");
            }
            catch (Exception ex) {}
        }
        // COUNTER defaults to true when the intent lacks it.
        this.succeeded = ImportRunner.downloadGuide(this.downloadState, this.context, this.owner, this.intent.getBooleanExtra("COUNTER", true), true, this.importMode);
    }
}
