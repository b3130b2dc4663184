/*
 * Refreshes every city of the current app through the owner's SyncManager for action 10: prepare,
 * reset, then city, guide and map sync for each sku.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.CityQueries;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.ErrorLogger;

import java.util.ArrayList;

final class SyncCitiesTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;

    SyncCitiesTask(final AppSyncIntentService owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            this.owner.syncManager.prepare();
            final SqlDatabase sqlDatabase = DatabaseHelper.getDatabase(this.owner.getApplicationContext());
            // AppConfig.load runs before appCode is read, so the sku list is built for the freshly
            // loaded app code.
            AppConfig.load(this.owner.getApplicationContext());
            final ArrayList<String> listCitySkus = CityQueries.listCitySkus(sqlDatabase, AppConfig.appCode);
            this.owner.syncManager.reset();
            // An exception in any sync call ends the loop and leaves later cities unsynced;
            // succeeded is never changed, so the task still counts as successful.
            for (final String s : listCitySkus) {
                this.owner.syncManager.syncCity(s);
                this.owner.syncManager.syncCityGuide(s);
                this.owner.syncManager.syncCityMap(s);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
    }
}
