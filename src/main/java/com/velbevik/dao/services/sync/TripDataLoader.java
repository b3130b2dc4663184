/*
 * Prepares a trip's data on the device: downloaded documents, POI rows with their descriptions,
 * the trip database, pictures, maps, street and metro databases, weather and a guide graphic.
 * saveDocumentList stores a new document list and sets a flag; syncDocuments later compares that
 * list with the one from the last sync, downloads new files and deletes dropped ones. The prepare
 * methods are independent steps that each report success and write their outcome to AppLog in a
 * finally block. Those that fetch files go through downloadFile, which adds a progress interceptor
 * to a copy of the shared OkHttp client. ProgressRequestBody wraps a response body so that reads
 * report byte counts and rate to a ProgressListener.
 */
package com.velbevik.dao.services.sync;

import android.content.ContentValues;
import android.content.Context;

import com.globaltravel.app.R;
import com.velbevik.api.DocumentClient;
import com.velbevik.api.Downloader;
import com.velbevik.config.ApiConfig2;
import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.model.PoiItem;
import com.velbevik.dao.model.entity.PendingDownload;
import com.velbevik.dao.model.entity.PoiPicture;
import com.velbevik.dao.relation.UserPoiRelations;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.database.ArticleInfo;
import com.velbevik.database.CityQueries;
import com.velbevik.database.DownloadUrls;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.PictureQueries;
import com.velbevik.database.PoiDao;
import com.velbevik.database.TripQueries;
import com.velbevik.database.VoyageQueries;
import com.velbevik.time.DateUtils;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.offline.OfflinePackageResult;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.CacheCleaner;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.fragment.weather.WeatherLoader;
import com.skobbler.ngx.versioning.SKVersioningManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * All members are static and share no state, so each method can be called on its own, given a
 * Context or SqlDatabase.
 */
public final class TripDataLoader {
    /**
     * Returns true when there is no main voyage (id 0 or below), when the document flag for that
     * voyage and z is not set, or after a finished sync. It returns false only when an exception
     * escapes. The flag is cleared only after a finished sync, so a failed run leaves it set and
     * the next call tries again.
     */
    public static boolean syncDocuments(boolean z, LocationTask locationTask, SqlDatabase sqlDatabase) {
        boolean syncDocuments;
        syncDocuments = false;
        try {
            int mainVoyageId;
            FileStorage fileStorage;
            JSONArray loadJsonFromFile;
            Context context = sqlDatabase.context;
            mainVoyageId = VoyageQueries.getMainVoyageId(sqlDatabase);
            if (mainVoyageId <= 0) {
                syncDocuments = true;
            } else if (!AppSettings.getUserDocFlag(mainVoyageId, z, context)) {
                syncDocuments = true;
            } else {
                fileStorage = FileStorage.getInstance(context);
                // file is the current document list and file2 is the list kept from the last sync,
                // which saveDocumentList fills by renaming.
                File file = new File(fileStorage.getDocPath(mainVoyageId, z));
                fileStorage = FileStorage.getInstance(context);
                File file2 = new File(fileStorage.getDocTempPath(mainVoyageId, z));
                loadJsonFromFile = TripUtils.loadJsonFromFile(file2, context);
                // With a current list, the two lists are compared. Without one, every document
                // named in the previous list is deleted.
                if (file.exists()) {
                    refreshDocuments(z, file, loadJsonFromFile, file2, locationTask, context);
                } else {
                    deleteDocuments(z, loadJsonFromFile, context);
                }
                AppSettings.setUserDocFlagForId(mainVoyageId, z, false, context);
                syncDocuments = true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, true);
        }
        return syncDocuments;
    }

    /**
     * Keeps the voyage's document list (stored obfuscated, as loadJsonFromFile reads it) where
     * syncDocuments looks for it: a changed list replaces the current one, the list of the last
     * sync stays as the previous one, and the document flag asks for a sync.
     */
    public static void saveDocumentList(int voyageId, JSONArray documents, Context context) {
        try {
            FileStorage storage = FileStorage.getInstance(context);
            File file = new File(storage.getDocPath(voyageId, false));
            JSONArray current = TripUtils.loadJsonFromFile(file, context);
            // An unchanged list returns before anything is written, so the flag is not raised and
            // the previous file is left as it is.
            if (documents == null || (current != null && current.toString().equals(documents.toString()))) {
                return;
            }
            File previous = new File(storage.getDocTempPath(voyageId, false));
            // The previous file is created only when none exists. After two saves without a sync
            // in between, it still holds the list from before the first save, so the next sync can
            // delete files that either save dropped.
            if (file.exists() && !previous.exists()) {
                file.renameTo(previous);
            }
            FileUtils.writeText(file.getPath(), AppSettings.getInstance(context).getPlainString(documents.toString()));
            // Only the z=false variant of the flag is set here, which matches the paths built with
            // false above.
            AppSettings.setUserDocFlagForId(voyageId, false, true, context);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Does nothing when the previous list equals the current one; the JSON texts are compared
     * ignoring case. Otherwise it downloads each listed document that is missing on disk, deletes
     * the files of previous entries that are no longer kept, and removes the previous list. That
     * removal lets saveDocumentList record a fresh previous list on the next change.
     */
    private static void refreshDocuments(boolean z, File file, JSONArray jsonArray, File file2, LocationTask locationTask, Context context) {
        String docDir;
        JSONArray loadJsonFromFile;
        loadJsonFromFile = TripUtils.loadJsonFromFile(file, context);
        if (jsonArray == null || !jsonArray.toString().equalsIgnoreCase(loadJsonFromFile.toString())) {
            docDir = FileStorage.getInstance(context).getDocDir();
            ArrayList<Integer> arrayList = new ArrayList<>();
            int i = 0;
            // The loop stops early once the task reports that it is no longer active. A null task
            // never stops it.
            while (i < loadJsonFromFile.length() && (locationTask == null || locationTask.isActive())) {
                JSONObject jsonObject2 = loadJsonFromFile.optJSONObject(i);
                if (jsonObject2.has("presigned_url")) {
                    final int docId = jsonObject2.optInt("id");
                    // Ids are collected whether or not the file already exists, so documents
                    // already on disk count as kept. Entries without a presigned_url are never
                    // added, so their old files are deleted below. For example, current [5 with
                    // url, 7 without], previous [5, 7, 9]: doc_5 stays, while doc_7 and doc_9 are
                    // deleted.
                    arrayList.add(Integer.valueOf(docId));
                    // The file name is doc_12 for id 12, or doc_2_12 when z is true. The same
                    // naming is rebuilt in the delete loops below, so the three places must stay
                    // in step.
                    String str = (z ? "doc_2_" : "doc_") + docId;
                    String optString = jsonObject2.optString("presigned_url");
                    final String path = docDir + "/" + str;
                    // Skipped when the file is already there, when the url is empty, or when the
                    // normalized url starts with mtrip:local.
                    if (!new File(path).exists() && !StringUtils2.isEmpty(str) && !StringUtils2.isEmpty(optString) && !StringUtils2.normalize(optString).startsWith("mtrip:local")) {
                        final Context context2 = context;
                        // Failures are ignored here. No file is written, so the existence check
                        // lets a later refresh try that document again.
                        Downloader.download(optString, path, context2, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException iOException) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // an expired link is requested again and the download retried once
                                if (response.code() == 403) {
                                    // A 403 response triggers a request for a new link for this
                                    // document id. Its body is used as the new url for one more
                                    // download, which has no callback, so a second failure goes
                                    // unnoticed.
                                    ApiResponse fetchPresignedUrl = DocumentClient.fetchPresignedUrl(docId, context2);
                                    if (ApiResponse.isSuccessful(fetchPresignedUrl)) {
                                        Downloader.download((String) fetchPresignedUrl.body, path, context2, null);
                                    }
                                }
                            }
                        });
                    }
                }
                i++;
            }
            // Deletes files of documents from the previous list whose ids were not collected
            // above. A null previous list skips this step.
            for (int i2 = 0; jsonArray != null && i2 < jsonArray.length() && (locationTask == null || locationTask.isActive()); i2++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i2);
                int docId = jsonObject.optInt("id");
                if (!arrayList.contains(Integer.valueOf(docId))) {
                    File file3 = new File(docDir + "/" + (z ? "doc_2_" : "doc_") + docId);
                    file3.delete();
                }
            }
            if (file2.exists()) {
                file2.delete();
            }
        }
    }

    /**
     * Deletes the file of every document in the previous list. Null entries are skipped.
     */
    private static void deleteDocuments(boolean z, JSONArray jsonArray, Context context) {
        JSONObject jsonObject = null;
        String docDir = FileStorage.getInstance(context).getDocDir();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                File file = new File(docDir + "/" + (z ? "doc_2_" : "doc_") + jsonObject.optInt("id"));
                file.delete();
            }
        }
    }

    /**
     * For each POI object it builds a PoiDao with city, share and category ids, saves the POI's
     * pictures and then the POI itself, upserts its HTML description keyed by share id, and
     * replaces its user relations. With a task present, progress is reported as the pair (i, i2),
     * where i stays fixed and i2 grows by one per item. For example, i=100 and i2=40 give
     * (100,40), (100,41), and so on.
     */
    public static void saveDescriptions(JSONArray jsonArray, int i, int i2, LocationTask locationTask, SqlDatabase sqlDatabase) {
        if (jsonArray != null) {
            try {
                ContentValues contentValues = new ContentValues();
                String string = sqlDatabase.context.getString(R.string.Extracting_data);
                int size = jsonArray.length();
                double[] dArr = new double[]{(double) i, (double) i2};
                for (int i3 = 0; i3 < size && (locationTask == null || locationTask.isActive()); i3++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i3);
                    int optInt = jsonObject.optInt("category_id");
                    int optInt2 = jsonObject.optInt("id");
                    PoiDao poiDao = new PoiDao(jsonObject);
                    poiDao.cityId = jsonObject.optInt("city_id");
                    poiDao.shareId = optInt2;
                    poiDao.categoryId = optInt;
                    PictureQueries.savePictures(poiDao, sqlDatabase);
                    PoiDao.save(poiDao, false, false, sqlDatabase.context);
                    String optString = jsonObject.optString("description");
                    contentValues.clear();
                    // An empty description removes the stored article for that share id rather
                    // than storing empty text.
                    if (StringUtils2.isEmpty(optString)) {
                        ArticleInfo.remove(-1, -1, optInt2, null, sqlDatabase);
                    } else {
                        contentValues.put("ZTEXTHTML", optString);
                        contentValues.put("ZLANGUAGE", "en");
                        contentValues.put("zpoiidshare", Integer.valueOf(optInt2));
                        DatabaseHelper.applyDefaults(contentValues);
                        // An update is tried first, and a row is inserted only when none matched.
                        // ZCREATEDAT is therefore set once, in seconds; 12345678 ms becomes 12345.
                        if (sqlDatabase.update("ZDESCRIPTION", "ZDESCRIPTION.zpoiidshare=" + String.valueOf(optInt2), contentValues) <= 0) {
                            contentValues.put("ZCREATEDAT", Long.valueOf(System.currentTimeMillis() / 1000));
                            sqlDatabase.insert("ZDESCRIPTION", contentValues);
                        }
                    }
                    JSONArray optJSONArray = jsonObject.optJSONArray("user_poi_relations");
                    if (optJSONArray != null) {
                        int size2 = optJSONArray.length();
                        // Existing relations of this POI are deleted before the new ones are
                        // written. A present but empty array clears them all, while a missing key
                        // leaves them as they are. Positions are 1-based (i4+1), following the
                        // array order.
                        sqlDatabase.delete("ZUSER_POI_RELATIONS", "ZPOI_SHARE_ID=" + String.valueOf(optInt2));
                        for (int i4 = 0; i4 < size2 && (locationTask == null || locationTask.isActive()); i4++) {
                            UserPoiRelations.save(optInt2, optJSONArray.optJSONObject(i4).optInt("model_id"), i4 + 1, sqlDatabase);
                        }
                    }
                    if (locationTask != null) {
                        dArr[0] = (double) i;
                        dArr[1] = (double) i2;
                        locationTask.onProgress(dArr, string, null);
                        i2++;
                    }
                }
            } catch (Throwable e) {
                ErrorLogger.log(e, false);
            }
        }
    }

    /**
     * Saves each POI through DaoManager and upserts its description the same way saveDescriptions
     * does, calling flush after every item.
     */
    public static void savePois(PoiItem[] poiItemArr, int i, SqlDatabase sqlDatabase) {
        if (poiItemArr != null) {
            try {
                ContentValues contentValues = new ContentValues();
                sqlDatabase.context.getString(R.string.Extracting_data);
                for (PoiItem poiItem : poiItemArr) {
                    // A POI without a positive share id takes its id as share id and gets id -1.
                    // For example, id 12 with share 0 becomes share 12 with id -1. The description
                    // row below is then keyed by 12.
                    if (poiItem.poiShareId <= 0) {
                        poiItem.poiShareId = poiItem.id;
                        poiItem.id = -1;
                    }
                    DaoManager.from(sqlDatabase.context).save(poiItem, false);
                    String str = poiItem.description;
                    contentValues.clear();
                    if (StringUtils2.isEmpty(str)) {
                        ArticleInfo.remove(-1, -1, poiItem.poiShareId, null, sqlDatabase);
                    } else {
                        contentValues.put("ZTEXTHTML", str);
                        contentValues.put("ZLANGUAGE", "en");
                        contentValues.put("zpoiidshare", Integer.valueOf(poiItem.poiShareId));
                        DatabaseHelper.applyDefaults(contentValues);
                        if (sqlDatabase.update("ZDESCRIPTION", "ZDESCRIPTION.zpoiidshare=" + poiItem.poiShareId, contentValues) <= 0) {
                            contentValues.put("ZCREATEDAT", Long.valueOf(System.currentTimeMillis() / 1000));
                            sqlDatabase.insert("ZDESCRIPTION", contentValues);
                        }
                    }
                    DaoManager.from(sqlDatabase.context).flush();
                }
            } catch (Throwable e) {
                ErrorLogger.log(e, false);
            }
        }
    }

    /**
     * A null state counts as success. The app package is downloaded first, but only for a remote
     * load whose guide is not yet ready; the trip package follows. The offline package is applied
     * only when both downloads succeeded. Any failure or exception returns false, and the finally
     * block logs remote loads under a key such as trip_db_pre_abc for a preview of sku abc.
     */
    public static boolean prepareTripDb(DownloadState downloadState, LocationTask progressCallback, Context context) {
        if (downloadState == null) {
            return true;
        }
        AppSettings settings = AppSettings.getInstance(context);
        String failedStep = "";
        boolean loaded = true;
        try {
            DaoManager dao = DaoManager.from(context);
            // progress start of the trip package, moved on when the app package is loaded first
            int progressStart = 20;
            if (!downloadState.local && !GuideQueries.isGuideReady(DatabaseHelper.from(context), "global_travel_app", true, false, true)) {
                // Requests only the language of the current locale. The last array gives the
                // progress range passed on to the download.
                loaded = dao.downloadPackage(new String[]{settings.locale.getLanguage()}, "global_travel_app", true, FileStorage.getInstance(context).getNetworkPolicy(), downloadState.preview, DebugLog.isDebug(), false, !downloadState.skipCheck, downloadState, progressCallback, new double[]{40.0d, 1.0d});
                if (!loaded) {
                    failedStep = " 1: global_travel_app";
                }
                progressStart = 40;
            }
            // Ghost trips have no trip package, so this step counts as done for them. The request
            // is still made when the app package failed.
            boolean tripLoaded = downloadState.isGhost() || dao.downloadPackage(new String[]{settings.locale.getLanguage()}, downloadState.sku, false, FileStorage.getInstance(context).getNetworkPolicy(), downloadState.preview, DebugLog.isDebug(), downloadState.local, !downloadState.skipCheck, downloadState, progressCallback, new double[]{progressStart, 1.0d});
            loaded &= tripLoaded;
            if (!tripLoaded) {
                // failedStep keeps the last failing step for the log line written in finally.
                failedStep = " 2: " + downloadState.toString();
            }
            if (loaded) {
                loaded = OfflineDownloader.applyOfflinePackage(downloadState.sku, context);
                if (!loaded) {
                    failedStep = " 3: setupDatabase ";
                }
            }
            return loaded;
        } catch (Exception e) {
            loaded = false;
            // The second argument is true only for a remote load made while the device is online.
            ErrorLogger.log(e, !downloadState.local && NetworkUtils.isOnline(context));
            return false;
        } finally {
            // Local loads are never logged. loaded is false here whenever an exception was caught.
            if (!downloadState.local) {
                AppLog.log((downloadState.preview ? "trip_db_pre_" : "trip_db_") + downloadState.sku, loaded, progressCallback.getTag(), failedStep, context);
            }
        }
    }

    /**
     * Always returns true; the real outcome goes only to AppLog and to markPackageReady. Runs only
     * when the trip is on the device and has pictures. Each picture is counted for progress, but
     * only those that PendingDownload.needsDownload selects are fetched, and each of those gets a
     * PendingDownload row.
     */
    public static boolean preparePictures(DownloadState downloadState, LocationTask progressCallback, Context context) {
        boolean allLoaded = true;
        String failures = "";
        try {
            if (TripUtils.isTripOnDevice(downloadState.sku, context)) {
                long dayStart = DateUtils.normalize(System.currentTimeMillis(), false);
                DaoManager dao = DaoManager.from(context);
                ArrayList<PoiPicture> pictures = dao.getPoiPictures(downloadState.sku);
                if (pictures != null) {
                    HashMap<String, PendingDownload> pendingMap = dao.getPendingMap(downloadState.sku);
                    // Holds (total, done). done is raised before each report, so with 10 pictures
                    // the first report is (10, 1).
                    double[] progress = new double[]{(double) pictures.size(), 0.0d};
                    Iterator<PoiPicture> it = pictures.iterator();
                    while (it.hasNext()) {
                        PoiPicture poiPicture = it.next();
                        progress[1] = progress[1] + 1.0d;
                        progressCallback.onProgress(progress, context.getString(R.string.Extracting_data), downloadState);
                        if (PendingDownload.needsDownload(pendingMap, 1L, -1, "poi_pictures", "", -1, poiPicture.id, false, downloadState.sku)) {
                            String picturesDir = FileStorage.getInstance(context).getPicturesDirectory();
                            // Preview loads fetch nothing and count as loaded. Every picture goes
                            // to the same file in the pictures directory, which downloadFile
                            // processes before returning, before the next picture overwrites it.
                            boolean loaded = downloadState.preview || downloadFile(
                                    poiPicture.url,
                                    picturesDir + "/" + (downloadState.preview ? "mtrip_pre.bin" : "mtrip.bin"),
                                    progressCallback,
                                    downloadState
                            );
                            if (!loaded) {
                                allLoaded = false;
                                failures = failures + "\n" + poiPicture.toString();
                            }
                            PendingDownload pendingDownload = new PendingDownload();
                            // The row's createdAt is the normalized current time when the download
                            // worked, and -1 when it failed.
                            pendingDownload.createdAt = loaded ? dayStart : -1L;
                            pendingDownload.path = "";
                            pendingDownload.done = false;
                            pendingDownload.parentId = -1;
                            pendingDownload.itemId = poiPicture.id;
                            pendingDownload.type = "poi_pictures";
                            pendingDownload.guideDirectory = downloadState.sku;
                            dao.insert(pendingDownload);
                            dao.flush();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception message is appended to the text that the finally block logs.
            failures = failures + "\n" + e.getMessage();
            ErrorLogger.log(e, false);
        } finally {
            // allLoaded is false when any attempted picture failed. Each failure also shows up in the
            // log text.
            if (allLoaded) {
                OfflineDownloader.markPackageReady(downloadState.sku, context);
            }
            AppLog.log((downloadState.preview ? "picture_pre_" : "picture_") + downloadState.sku, allLoaded, progressCallback.getTag(), failures, context);
        }
        return true;
    }

    /**
     * Returns true for an empty url and after a completed attempt; request and write errors are
     * logged and return false. The file is processed while the response is still open, and the response is closed
     * afterwards.
     */
    private static boolean downloadFile(String url, String path, final LocationTask progressCallback, final DownloadState downloadState) {
        if (StringUtils2.isEmpty(url)) {
            return true;
        }
        try {
            // The request is tagged with DL_DATA_QUERY under the Object class key.
            Request request = new Request.Builder().url(url).tag(Object.class, "DL_DATA_QUERY").build();
            // Reports (length, bytes read, rate) to the task on updates that are not final. The
            // done update and calls without a task are dropped.
            ProgressListener listener = new ProgressListener() {
                boolean active = true;

                @Override
                public void onProgress(long bytesRead, long contentLength, long rate, boolean done) {
                    if (progressCallback == null) {
                        return;
                    }
                    if (!done) {
                        progressCallback.onProgress(new double[]{(double) ((int) contentLength), (double) ((int) bytesRead), (double) ((int) rate)}, null, downloadState);
                    }
                }
            };
            // A copy of the shared client gets the interceptor, so progress reporting applies to
            // this call only.
            OkHttpClient.Builder builder = Downloader.getClient().newBuilder();
            builder.addNetworkInterceptor(new ProgressInterceptor(listener));
            try (Response response = builder.build().newCall(request).execute()) {
                FileUtils.writeResponse(response, path);
                FileUtils.processFile(path, progressCallback, downloadState);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
        return true;
    }

    /**
     * Downloads the map data for one of three cases, then sets it up. A local load fetches map.zip
     * into the storage root and then checks the package. A regular trip looks up its map name;
     * when the name is empty, there is nothing to fetch and this counts as success. A ghost trip
     * fetches the map of each city of trip i that is not installed yet. The finally block logs
     * under map_<sku>_<i> followed by the ghost skus, for example map_abc_7_c1-c2-.
     */
    public static boolean prepareMaps(DownloadState downloadState, LocationTask progressCallback, Context context, int i) {
        if (downloadState == null) {
            return true;
        }
        String str;
        boolean z = false;
        String str2 = "";
        // skus of the loaded ghost cities, added to the log key
        String skuList = "";
        try {
            ArrayList<String> arrayList = new ArrayList<>();
            FileStorage from = FileStorage.getInstance(context);
            if (downloadState.local) {
                String zipName = from.rootPath + "/map.zip";
                str = "https://data.travelguide.example/Guides_data_android/" + downloadState.sku + "/map.zip";
                z = downloadFile(str, zipName, progressCallback, downloadState);
                if (!z) {
                    str2 = " \n  can't download " + str;
                }
            } else if (!downloadState.isGhost()) {
                String mapName = OfflineDownloader.fetchOsmInfo(downloadState.sku, context);
                if (StringUtils2.isEmpty(mapName)) {
                    z = true;
                } else {
                    arrayList.add(mapName);
                    CacheCleaner.clear(context, false);
                    // When the map SDK reports version 0, a fixed fallback version is used to pick
                    // the download folder.
                    int localMapVersion = SKVersioningManager.getInstance().getLocalMapVersion();
                    if (localMapVersion == 0) {
                        localMapVersion = 20150413;
                    }
                    String mapDir = from.getMapDir(downloadState.sku);
                    str = "https://data.travelguide.example/skobbler_maps/" + localMapVersion + "/" + mapName + "/Map_Database.zip";
                    // The archive is saved under the storage's dbFileName inside the trip's map
                    // directory.
                    z = downloadFile(str, mapDir + "/" + from.dbFileName, progressCallback, downloadState);
                    str2 = !z ? " \n  can't download " + mapName : "";
                }
            } else {
                z = true;
                try {
                    ArrayList<String> ghostCitySkus = TripQueries.getGhostCitySkus(i, DatabaseHelper.from(context));
                    if (ghostCitySkus.size() > 0) {
                        CacheCleaner.clear(context, false);
                        int localMapVersion = SKVersioningManager.getInstance().getLocalMapVersion();
                        if (localMapVersion == 0) {
                            localMapVersion = 20150413;
                        }
                        Iterator<String> it = ghostCitySkus.iterator();
                        while (it.hasNext()) {
                            String str3 = it.next();
                            // Cities whose offline package is already installed are neither
                            // downloaded nor set up again.
                            if (TripUtils.isOfflinePackageInstalled(str3, context)) {
                                z = true;
                                continue;
                            }
                            arrayList.add(str3);
                            skuList = skuList + str3 + "-";
                            // Every ghost city downloads into the trip sku's map directory under
                            // the same file name, one after another.
                            String mapDir = from.getMapDir(downloadState.sku);
                            str = "https://data.travelguide.example/skobbler_maps/" + localMapVersion + "/" + str3 + "/Map_Database.zip";
                            z = downloadFile(str, mapDir + "/" + from.dbFileName, progressCallback, downloadState);
                            if (!z) {
                                str2 = str2 + " \n  can't download ghost " + str3;
                            }
                        }
                    }
                } catch (Exception e2) {
                    str2 = str2 + " \n  can't download ghost " + e2.getMessage();
                    ErrorLogger.log(e2, true);
                    z = false;
                }
            }
            if (z) {
                if (downloadState.local) {
                    if (!TripUtils.isPackageAvailable(downloadState.sku, downloadState.local, context)) {
                        z = false;
                    }
                } else if (downloadState.isGhost()) {
                    // arrayList holds only the cities downloaded in this run, so only they are
                    // registered with the map SDK. A failure adds its message to the log text.
                    for (String fetchOsmInfo2 : arrayList) {
                        OfflinePackageResult ghostPackage = OfflineDownloader.addSkobblerPackage(downloadState.sku, fetchOsmInfo2, context);
                        if (!ghostPackage.success) {
                            z &= false;
                            str2 = str2 + " \n  can't setup ghost SkMap " + fetchOsmInfo2 + " " + ghostPackage.message;
                        }
                        if (TripUtils.isOfflinePackageInstalled(fetchOsmInfo2, context)) {
                            z &= true;
                        }
                    }
                } else {
                    // The map name is looked up again here and passed to addSkobblerPackage, whose
                    // success decides the result.
                    String fetchOsmInfo = OfflineDownloader.fetchOsmInfo(downloadState.sku, context);
                    OfflinePackageResult addSkobblerPackage = OfflineDownloader.addSkobblerPackage(downloadState.sku, fetchOsmInfo, context);
                    if (addSkobblerPackage.success) {
                        z = true;
                    } else {
                        z = false;
                        str2 = str2 + " \n  can't setup SkMap " + fetchOsmInfo + " " + addSkobblerPackage.message;
                    }
                }
            }
            return z;
        } catch (Exception e3) {
            z = false;
            str2 = str2 + " \n  can't dl map " + downloadState.toString() + "-" + e3.getMessage();
            ErrorLogger.log(e3, true);
            return false;
        } finally {
            AppLog.log("map_" + downloadState.sku + "_" + i + skuList, z, progressCallback.getTag(), str2, context);
        }
    }

    /**
     * Returns true at once when TripUtils.isItemFilePresent finds the item file; finally still
     * logs that as a success. Otherwise it looks up the city sku, and a null sku returns false. It
     * then downloads r_db into that city's guide directory, and the result rests on
     * TripUtils.isNotNull for the city sku.
     */
    public static boolean prepareStreets(DownloadState downloadState, LocationTask progressCallback, Context context) {
        boolean z = false;
        try {
            String skuFromDb;
            try {
                DatabaseHelper databaseHelper = DatabaseHelper.from(context);
                if (TripUtils.isItemFilePresent(databaseHelper)) {
                    z = true;
                    return true;
                }
                skuFromDb = CityQueries.findCitySku(databaseHelper, downloadState.sku);
            } catch (Exception e) {
                ErrorLogger.log(e, true);
                return false;
            }
            if (skuFromDb == null) {
                return false;
            }
            // The true flag selects the url variant used for streets. prepareMetro passes false
            // and writes to the same r_db path.
            boolean downloaded = downloadFile(DownloadUrls.getDatabaseUrl(DatabaseHelper.from(context), downloadState.sku, true), FileStorage.getInstance(context).getGuideDir(skuFromDb) + "/r_db", progressCallback, downloadState);
            if (downloaded) {
                z = TripUtils.isNotNull(skuFromDb);
            }
            return z;
        } catch (Exception e) {
            ErrorLogger.log(e, true);
            return z;
        } finally {
            AppLog.log("street_" + downloadState.sku, z, progressCallback.getTag(), null, context);
        }
    }

    /**
     * Follows prepareStreets, except that it skips early when TripUtils.areAllItemsDownloaded
     * holds, and it checks success with TripUtils.hasAllMetroFiles after the download.
     */
    public static boolean prepareMetro(DownloadState downloadState, LocationTask progressCallback, Context context) {
        boolean z = false;
        try {
            String skuFromDb;
            try {
                DatabaseHelper databaseHelper = DatabaseHelper.from(context);
                if (TripUtils.areAllItemsDownloaded(downloadState.sku, databaseHelper)) {
                    z = true;
                    return true;
                }
                skuFromDb = CityQueries.findCitySku(databaseHelper, downloadState.sku);
            } catch (Exception e) {
                ErrorLogger.log(e, true);
                return false;
            }
            if (skuFromDb == null) {
                return false;
            }
            boolean downloaded = downloadFile(DownloadUrls.getDatabaseUrl(DatabaseHelper.from(context), downloadState.sku, false), FileStorage.getInstance(context).getGuideDir(skuFromDb) + "/r_db", progressCallback, downloadState);
            if (downloaded) {
                z = TripUtils.hasAllMetroFiles(skuFromDb, context);
            }
            return z;
        } catch (Exception e) {
            ErrorLogger.log(e, true);
            return z;
        } finally {
            AppLog.log("metro_" + downloadState.sku, z, progressCallback.getTag(), null, context);
        }
    }

    /**
     * Always returns true. Whether WeatherLoader returned data is recorded only in the log.
     */
    public static boolean prepareWeather(DownloadState downloadState, LocationTask progressCallback, Context context) {
        boolean z = false;
        try {
            if (WeatherLoader.fetch(null, DatabaseHelper.from(context), downloadState.sku, context) != null) {
                z = true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, true);
        } finally {
            AppLog.log("weather_" + downloadState.sku, z, progressCallback.getTag(), "", context);
        }
        return true;
    }

    /**
     * Fetches the guide's graphic into the graphics directory, where buildDownloadState looks for
     * it (guideGraphicReady). Succeeds when the file is there afterwards.
     */
    public static boolean loadBaseMap(DownloadState downloadState, LocationTask progressCallback, Context context) {
        try {
            FileStorage from = FileStorage.getInstance(context);
            String name = from.getGraphicFileName(downloadState.sku);
            File file = new File(from.getGraphicsDirectory() + "/" + name);
            if (!file.exists()) {
                // The file name is encoded by ApiConfig2 before it is added to the url. The file
                // check that follows decides the result, whatever the download reported.
                Downloader.download("https://update.example/graphics/" + ApiConfig2.encodeFileName(name), file.getPath(), context);
            }
            return file.exists();
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /**
     * Reads the data_default_size asset as JSON and returns its default object. It returns null
     * when the asset is missing, the JSON is malformed or the key is absent, since getJSONObject
     * throws on a missing key.
     */
    public static JSONObject loadDefaultSize(Context context) {
        try {
            return new JSONObject(FileUtils.readStream(context.getAssets().open("data_default_size")))
                    .getJSONObject("default");
        } catch (Exception e) {
            ErrorLogger.log(e, true);
            return null;
        }
    }

    /**
     * Wraps a response body, passing on length and type unchanged. Its source counts the bytes
     * read and reports them to the listener.
     */
    static final class ProgressRequestBody extends ResponseBody {
        final ResponseBody delegate;
        final ProgressListener listener;
        private BufferedSource bufferedSource;

        ProgressRequestBody(ResponseBody body, ProgressListener progressListener) {
            this.delegate = body;
            this.listener = progressListener;
        }

        @Override
        public long contentLength() {
            return this.delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return this.delegate.contentType();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once, so repeated calls share one buffer and one set of
            // counters.
            if (this.bufferedSource == null) {
                this.bufferedSource = Okio.buffer(new ForwardingSource(this.delegate.source()) {
                    long totalRead = 0;
                    // The timer starts when the source is created, so the first report comes at
                    // least 300 ms after that.
                    long lastReport = System.currentTimeMillis();
                    long lastReportRead = 0;

                    @Override
                    public long read(Buffer buffer, long byteCount) throws IOException {
                        // A read result of -1 means end of stream; it adds nothing to the total
                        // but is passed on as done.
                        long read = super.read(buffer, byteCount);
                        if (listener != null) {
                            long currentTimeMillis = System.currentTimeMillis();
                            long lastElapsed = currentTimeMillis - this.lastReport;
                            this.totalRead += read != -1 ? read : 0;
                            // The rate is in bytes per second since the last report. For example,
                            // 150000 bytes in 300 ms gives 500000.
                            long rate = lastElapsed <= 0 ? 0 : ((this.totalRead - this.lastReportRead) * 1000) / lastElapsed;
                            // Reports are throttled to one per 300 ms or more. A final read that
                            // comes sooner is not reported, so a listener may never see done.
                            if (lastElapsed >= 300) {
                                listener.onProgress(this.totalRead, ProgressRequestBody.this.delegate.contentLength(), rate, read == -1);
                                this.lastReport = currentTimeMillis;
                                this.lastReportRead = this.totalRead;
                            }
                        }
                        return read;
                    }
                });
            }
            return this.bufferedSource;
        }
    }

    /**
     * Receives the total bytes read, the body length, the rate in bytes per second, and whether
     * the stream has ended.
     */
    static interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, long rate, boolean done);
    }
}
