/*
 * Two-way sync of the user's travel journal with the server, plus a settings download. runSync
 * drops pending groups the server has settled, uploads local changes, fetches the main group by
 * group id or else by main voyage id, and merges it. When writing with changes still pending, it
 * uploads again, pushes entry images to S3 through cleanJournalEntries and downloads the journal
 * again. It then broadcasts and downloads each entry image missing from the media directory, and
 * MediaDownloadCallback marks the result. Nothing runs without a signed-in user or a network, and
 * errors are logged, not thrown.
 */
package com.velbevik.dao.services.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.amazonaws.services.s3.model.PutObjectResult;
import com.velbevik.api.Downloader;
import com.velbevik.api.MediaApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.JsonMapper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.dto.SettingsDto;
import com.velbevik.dao.model.dto.TripDto;
import com.velbevik.database.GroupSync;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.database.VoyageQueries;
import com.velbevik.offline.FileStorage;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.S3Uploader;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.journal.JournalUploader;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class JournalSync {
    /**
     * One Intent instance is shared by every runSync call; putExtra replaces the previous values,
     * so each broadcast carries only the flags of the latest run.
     */
    private static final Intent syncIntent = new Intent("ba11.com.globaltravel.app");

    public static void runSync(boolean isWrite, boolean broadcast, Context context) {
        Profiler profiler = new Profiler();
        try {
            SqlDatabase db =  DatabaseHelper.getInstance(context);
            int userId = AppSettings.getInstance(context).getUserInfo(context).id;

            if (userId <= 0 || !NetworkUtils.isOnline(context)) {
                return;
            }
            
            Iterable<Integer> pendingGroups = GroupSync.getPendingIds(db);
            
            for (int id : pendingGroups) {
                ApiResponse groupReponse = MediaApi.getMediaStatus(id, db.context);

                // A 404 is treated the same as success, so the pending record is removed in both
                // cases; any other status or a null response keeps it for the next run.
                if (groupReponse != null && (groupReponse.isSuccessful() || groupReponse.statusCode == 404)) {
                    GroupSync.removeGroup(id, db);
                }
            }

            // Changes to journals and entries the server has go before its copy is merged below.
            if (isWrite) JournalUploader.sendChanges(false, db);

            // Stays -1 when a main group exists, so the error branch below then marks the group
            // deleted rather than clearing a voyage.
            int voyageId = -1;

            ApiResponse response;

            int mainGroupId = GroupSync.getMainGroupId(db);

            if (mainGroupId > 0) {
                response = MediaApi.fetchMediaById(mainGroupId, context);
            } else {
                voyageId = VoyageQueries.getMainVoyageId(db);

                if (voyageId <= 0) {
                    return;
                }

                response = MediaApi.fetchMedia(voyageId, context);
            }
            
            TripDto dto = null;
      
            // A body is merged into local data, and the merged trip is kept for the re-download
            // step. An error response removes the local copy it asked for, and a response with
            // neither leaves local data unchanged.
            if (ApiResponse.hasBody(response)) {
                TripDto tripDto = JsonMapper.getMapper().readValue((String) response.body, TripDto.class);
                dto = GroupSync.mergeTrip(tripDto, db);
            } else if (ApiResponse.isError(response)) {
                if (mainGroupId > 0) {
                    GroupSync.markGroupDeleted(mainGroupId, db);
                } else if (voyageId > 0) {
                    GroupSync.clearVoyage(voyageId, db);
                }
            }

            // The second upload, now passing true, runs only if merging left changes pending;
            // after it, uploaded entries are pruned and the journal is fetched again.
            if (isWrite && GroupSync.hasPendingChanges(db)) {
                JournalUploader.sendChanges(true, db);
                cleanJournalEntries(context, db);

                // With a known server id the journal is fetched by that id and saved, or on error
                // its voyage and group are dropped; otherwise it is fetched by the group's local
                // id and a body of {} is not saved.
                if (dto != null && dto.id > 0) {
                    ApiResponse downloadResponse = MediaApi.fetchJournal(dto.id,
                            GroupSync.getGroupLocalId(db), context);

                    if (ApiResponse.hasBody(downloadResponse)) {
                        TripDto downloadDto = JsonMapper.getMapper().readValue((String) downloadResponse.body, TripDto.class);
                        GroupSync.saveTrip(downloadDto, db);
                    } else if (ApiResponse.isError(downloadResponse)) {
                        GroupSync.clearVoyage(dto.idLocal, db);
                        GroupSync.removeGroup(dto.id, db);
                    }
                } else {
                    ApiResponse downloadResponse2 = MediaApi.fetchGroupTrip(
                            GroupSync.getGroupLocalId(db), context);

                    if (downloadResponse2 != null && downloadResponse2.isSuccessful()
                            && !StringUtils2.isEmpty((String) downloadResponse2.body)
                            && !((String) downloadResponse2.body).equalsIgnoreCase("{}")) {
                        GroupSync.saveTrip(JsonMapper.getMapper().readValue((String) downloadResponse2.body, TripDto.class), db);
                    }
                }
            }
            
            if (!broadcast) return;
            
            DebugLog.logSync();
            syncIntent.putExtra("HAS_GUIDE", false);
            syncIntent.putExtra("au_sync_j", isWrite);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(syncIntent);

            profiler = new Profiler();

            String mediaPluginDir = FileStorage.getInstance(context).rootPath + '/';
            File file = new File(mediaPluginDir);
            file.mkdirs();
            List<String> mediaList = Arrays.asList(file.list());
            
            // Sorted in natural String order, which matches StringComparator, as binarySearch
            // requires; with a different order, lookups could miss files that are present.
            Collections.sort(mediaList);
            StringComparator comp = StringComparator.INSTANCE;

            Cursor cursor = JournalEntryDao.getJournalCursor(db);

            try {
                while (cursor != null && cursor.moveToNext()) {
                    String mediaUrl = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZURL"));
                    int entryId = cursor.getInt(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE"));
                    int journalId = cursor.getInt(cursor.getColumnIndex("ZJOURNAL_ZIDSHARE"));
                    String mediaName = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME"));

                    // An entry is marked synced if its image file is already present or it has no
                    // URL; otherwise the image is downloaded, but only if its name resolves inside
                    // the media directory. Example: with [a.jpg, c.jpg] on disk, a.jpg is marked
                    // and b.jpg is fetched.
                    if (Collections.binarySearch(mediaList, mediaName, comp) >= 0 ||
                            StringUtils2.isEmpty(mediaUrl)) {
                        JournalEntryDao.markImageSynced(mediaName, true, db);
                    } else if (isInsideDir(file, mediaName)) {
                        MediaDownloadCallback callback = new MediaDownloadCallback(journalId, entryId, context, mediaPluginDir, mediaName, db);
                        // Marking the entry is left to MediaDownloadCallback, which receives the
                        // download's response.
                        Downloader.download(mediaUrl, mediaPluginDir + mediaName, context, callback);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex, false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Resolves both paths canonically, so names containing .. or symbolic links are judged by
     * where they actually land. Example: dir /m with a.jpg gives /m/a.jpg and passes, but ../a.jpg
     * gives /a.jpg and fails. Appending the separator stops /m2/x from matching /m. A null name or
     * an IO error yields false.
     */
    private static boolean isInsideDir(File dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Uploads each entry's image from local storage to S3 and deletes the entry's row once its
     * media are uploaded; entries whose image is missing or failed to upload are kept. Returns
     * true when the whole cursor was walked, false when an exception stopped it.
     */
    public static boolean cleanJournalEntries(Context context, SqlDatabase db) {
        try ( Cursor cursor = JournalEntryDao.getEntryCursor(db); ) {
            while (cursor != null && cursor.moveToNext()) {
                String fileName = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME"));
                String entryId = cursor.getString(cursor.getColumnIndex("_id"));

                boolean isUploaded = false;
                File file = new File(FileStorage.getInstance(context).getFilePath(fileName));

                if (file.exists()) {
                    String bucketName = "cdn.example";
                    String keyPath = "user_pictures/" + AppSettings.getInstance(context).
                            getUserInfo(context).id + "/journal/" + fileName;

                    PutObjectResult result = S3Uploader.upload(bucketName, keyPath.toLowerCase(Locale.getDefault()),
                            file, null, context);

                    if (result != null) {
                        isUploaded = true;
                    }
                }

                if (!isUploaded) {
                    continue;
                }

                String entryType = SqlDatabase.getStringColumn(cursor, "ZTRIPJOURNALENTRY_ZTYPE");

                // A video entry is only removed once its video file is uploaded too
                if ("video".equalsIgnoreCase(entryType)) {
                    String videoFileName =
                            cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZVIDEOFILENAME"));

                    if (!uploadVideo(videoFileName, context)) continue;
                }

                JournalEntryDao.deleteEntry(entryId, db);
            }

            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }
  
    /**
     * Uploads the named video under the journal/videos/ key prefix. It returns false for an empty
     * name, a missing file, a null upload result or an exception, and any of these keeps the entry
     * in cleanJournalEntries.
     */
    private static boolean uploadVideo(String fileName, Context context) {
        if (StringUtils2.isEmpty(fileName)) {
            return false;
        }

        File file = new File(FileStorage.getInstance(context).getFilePath(fileName));
        if (!file.exists()) {
            return false;
        }

        try {
            String bucketName = "cdn.example";
            String keyPath = "user_pictures/" + AppSettings.getInstance(context).getUserInfo(context).id + "/journal/videos/" + fileName;
            
            PutObjectResult result = S3Uploader.upload(bucketName, keyPath.toLowerCase(Locale.getDefault()),
                    new File(FileStorage.getInstance(context).getFilePath(fileName)), null, context);

            return result != null;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /**
     * Downloads the user's settings and stores them when the user is signed in and online. An
     * empty or {} body leaves the stored settings as they are, and any error is only logged.
     */
    public static void syncSettings(Context context) {
        try {
            int userId = AppSettings.getInstance(context).getUserInfo(context).id;
            if (userId > 0 && NetworkUtils.isOnline(context)) {
                ApiResponse response = MediaApi.fetchSettings(context);

                if (response != null && response.isSuccessful() && !StringUtils2.isEmpty((String) response.body) &&
                        !((String) response.body).equalsIgnoreCase("{}")) {
                    
                    SettingsDto settings = JsonMapper.getMapper().readValue((String) response.body, SettingsDto.class);
                    GroupSync.saveSettings(settings, DatabaseHelper.getInstance(context));
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }
}
