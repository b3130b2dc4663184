/*
 * Deletes all downloaded guides when the service's delete action runs. For each downloaded guide
 * row it removes the database records, the guide's folder and the matching offline map packages.
 * Failures are logged rather than reported, so the task always ends as succeeded.
 */
package com.velbevik.dao.services;

import android.database.Cursor;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.DownloadQueries;
import com.velbevik.database.GuideQueries;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.tools.CacheCleaner;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.skobbler.ngx.packages.SKPackageManager;

import java.io.File;

final class DeleteGuidesTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;

    DeleteGuidesTask(final AppSyncIntentService owner, final String name) {
        super(name);
        this.owner = owner;
    }

    // Deletes every downloaded guide together with its files and offline map packages.
    @Override
    public final void run() {
        try {
            final SqlDatabase database = DatabaseHelper.getDatabase(this.owner.getApplicationContext());
            Cursor cursor = null;
            try {
                final FileStorage fileStorage = FileStorage.getInstance(database.context);
                cursor = DownloadQueries.queryDownloadedGuides(DatabaseHelper.getDatabase(database.context));
                while (cursor != null && cursor.moveToNext()) {
                    final String sku = cursor.getString(cursor.getColumnIndex("ZGUIDE_SKU"));
                    // Rows with an empty sku or "-1" are skipped without touching any files.
                    if (!StringUtils2.isEmpty(sku) && !"-1".equalsIgnoreCase(sku)) {
                        // deleteGuideCascade takes the sku already wrapped in quotes.
                        GuideQueries.deleteGuideCascade(database, "'" + sku + "'");
                        FileUtils.deleteRecursively(new File(fileStorage.getGuideDir(sku)));
                        // Map cleanup errors for one guide are logged and the loop moves to the
                        // next row; that guide's records and folder are already gone by then.
                        try {
                            // The cache is cleared once for each deleted guide, not once per run.
                            CacheCleaner.clear(database.context, true);
                            // Guides for which isGhostCity holds may own several package codes,
                            // found through the row's ZDS_ZIDM value; other guides have one code
                            // from fetchOsmInfo.
                            if (GuideQueries.isGhostCity(sku)) {
                                for (final String packageCode : DownloadQueries.getPackageCodes(cursor.getInt(cursor.getColumnIndex("ZDS_ZIDM")), database)) {
                                    if (!StringUtils2.isEmpty(packageCode)) {
                                        SKPackageManager.getInstance().deleteOfflinePackage(packageCode);
                                    }
                                }
                                continue;
                            }
                            final String packageCode = OfflineDownloader.fetchOsmInfo(sku, database.context);
                            if (!StringUtils2.isEmpty(packageCode)) {
                                SKPackageManager.getInstance().deleteOfflinePackage(packageCode);
                            }
                        }
                        catch (Exception ex) {
                            ErrorLogger.log(ex, false);
                        }
                    }
                }
            }
            catch (Exception ex) {
                // A failure outside the per-guide block, e.g. in the query, the cascade delete or
                // the folder delete, ends the loop for the remaining guides; the cursor is still
                // closed.
                ErrorLogger.log(ex, true);
            }
            finally {
                NetworkUtils.closeQuietly(cursor);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        this.succeeded = true;
    }
}
