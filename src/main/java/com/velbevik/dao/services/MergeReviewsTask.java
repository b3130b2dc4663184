/*
 * Reconciles the user's reviews for the main voyage with the server when action 455 runs online.
 * It downloads the remote list and pairs it with local rows by share id. It saves whichever side
 * is newer and uploads local reviews the server lacks or holds in an older form. The share ids
 * returned for uploads are written back into ZUSERREVIEW. Errors are logged and the task still
 * reports success, so the caller sends its 455 broadcast either way.
 */
package com.velbevik.dao.services;

import android.content.ContentValues;
import android.content.Context;

import com.velbevik.api.RemoteApi;
import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.JsonMapper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.ReviewRecord;
import com.velbevik.database.ReviewQueries;
import com.velbevik.database.UserInfo;
import com.velbevik.database.VoyageQueries;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

final class MergeReviewsTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;

    MergeReviewsTask(final AppSyncIntentService owner, final String name) {
        super(name);
        this.owner = owner;
    }

    // Merges the user's reviews with the server: newer remote ones are saved locally,
    // newer or unshared local ones are uploaded and their share ids stored.
    @Override
    public final void run() {
        try {
            final Context applicationContext = this.owner.getApplicationContext();
            final SqlDatabase database = DatabaseHelper.getDatabase(applicationContext);
            final int mainVoyageId = VoyageQueries.getMainVoyageId(database);
            final AppSettings settings = AppSettings.getInstance(applicationContext);
            final UserInfo user = settings.getUserInfo(applicationContext);
            // Without a positive main voyage id and a positive user id nothing happens, and
            // LAST_USER_REVIEW_FETCHED stays unchanged.
            if (mainVoyageId > 0 && user.id > 0) {
                final ApiResponse response = RemoteApi.fetchUserReviews(mainVoyageId, applicationContext);
                if (response != null && response.isSuccessful() && !StringUtils2.isEmpty((String) response.body)) {
                    org.json.JSONArray remoteReviews;
                    // A body of exactly "{}" is an object, not a JSON array, so it is read as an
                    // empty list.
                    if (!((String) response.body).equalsIgnoreCase("{}")) {
                        remoteReviews = new org.json.JSONArray((String) response.body);
                    } else {
                        remoteReviews = new org.json.JSONArray();
                    }
                    final HashMap<Integer, ReviewRecord> hashMap = new HashMap<Integer, ReviewRecord>();
                    for (int i = 0; i < remoteReviews.length(); ++i) {
                        final ReviewRecord reviewRecord = JsonMapper.getMapper().readValue(remoteReviews.optString(i, ""), ReviewRecord.class);
                        // Keyed by idShare, so of two remote reviews with the same share id only
                        // the later one is kept.
                        hashMap.put(reviewRecord.idShare, reviewRecord);
                    }
                    final ArrayList<ReviewRecord> localReviews = ReviewQueries.getUserReviews(database);
                    final ArrayList<ReviewRecord> list = new ArrayList<ReviewRecord>();
                    for (final ReviewRecord reviewRecord2 : localReviews) {
                        // A local review without a positive share id has never been stored on the
                        // server and is always uploaded.
                        if (reviewRecord2.idShare <= 0) {
                            list.add(reviewRecord2);
                            continue;
                        }
                        // Removing matched entries leaves in the map only remote reviews with no
                        // local counterpart, which are saved after the loop.
                        final ReviewRecord reviewRecord3 = hashMap.remove(Integer.valueOf(reviewRecord2.idShare));
                        if (reviewRecord3 != null) {
                            // Example: remote updatedAt 200 against local 100 with different
                            // content saves the remote copy; 100 against 200 uploads the local
                            // one; equal timestamps or equal records change nothing.
                            if (reviewRecord3.updatedAt > reviewRecord2.updatedAt && !reviewRecord3.equals(reviewRecord2)) {
                                DaoManager.getSession(applicationContext).saveReview(reviewRecord3, true);
                                continue;
                            }
                            if (reviewRecord3.updatedAt < reviewRecord2.updatedAt && !reviewRecord3.equals(reviewRecord2)) {
                                list.add(reviewRecord2);
                            }
                            continue;
                        }
                        // A shared local review missing from the server list is uploaded again.
                        list.add(reviewRecord2);
                    }
                    for (final ReviewRecord remaining : hashMap.values()) {
                        DaoManager.getSession(applicationContext).saveReview(remaining, true);
                    }
                    // Local saves are committed before any upload, so they persist even if the
                    // upload fails.
                    DaoManager.getSession(applicationContext).commit();
                    final org.json.JSONArray uploads = new org.json.JSONArray();
                    for (final ReviewRecord reviewRecord4 : list) {
                        final org.json.JSONObject element = new org.json.JSONObject();
                        element.put("user_poi_id", reviewRecord4.poiIdShare);
                        element.put("text", reviewRecord4.text);
                        // The parsing below reads each response object as a POI share id key
                        // mapped to the new review id.
                        element.put("return_review_id", true);
                        element.put("rating", (double) reviewRecord4.rating);
                        uploads.put(element);
                    }
                    if (uploads.length() > 0) {
                        final ApiResponse uploadResponse = RemoteApi.sendUserReviews(mainVoyageId, uploads, applicationContext);
                        if (uploadResponse != null && uploadResponse.isSuccessful()) {
                            final org.json.JSONArray results = new org.json.JSONArray((String) uploadResponse.body);
                            final ContentValues contentValues = new ContentValues();
                            for (int j = 0; j < results.length(); ++j) {
                                try {
                                    final org.json.JSONObject result = results.optJSONObject(j);
                                    // Only the first key of each object is read; e.g. {"123": 456}
                                    // sets zidshare 456 on this user's voyage row whose
                                    // ZPOIIDSHARE is 123. Non-numeric or non-positive keys are
                                    // skipped, and a bad element is logged without stopping the
                                    // rest.
                                    final String s = (String) result.keys().next();
                                    if (!StringUtils2.isEmpty(s) && Integer.valueOf(s).intValue() > 0) {
                                        contentValues.put("zidshare", Integer.valueOf(result.optInt(s)));
                                        database.update("ZUSERREVIEW", "ZPOIIDSHARE=" + s + " and ZUSERID=" + user.id + " and zvoyageid=" + mainVoyageId, contentValues, null);
                                    }
                                } catch (Throwable t) {
                                    ErrorLogger.log(t, false);
                                }
                            }
                        }
                    }
                    // Written whenever the download succeeded with a body, whether or not the
                    // upload worked.
                    settings.putLong("LAST_USER_REVIEW_FETCHED", System.currentTimeMillis());
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        this.succeeded = true;
    }
}
