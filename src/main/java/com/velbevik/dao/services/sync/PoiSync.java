/*
 * Runs two service syncs: user points of interest with their favorites, and trips. Each method
 * queues one task on AppSyncIntentService and has the service drain the queue with the shared
 * intent. While the service is still active, it then broadcasts a code chosen from the drain
 * result: 122 for -1, 121 for any other nonzero value, and 125 for 0, with 14 for POIs and 12 for
 * trips.
 */
package com.velbevik.dao.services.sync;

import android.content.Context;
import android.content.Intent;

import com.velbevik.api.UserDataApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.services.AppSyncIntentService;
import com.velbevik.database.PoiDao;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.trip.TripSyncHelper;

public final class PoiSync {
    private static final Intent syncIntent = new Intent("ba9.com.globaltravel.app");
  
    public static void syncPois(final AppSyncIntentService service) {
        
        service.enqueueTask(new AppSyncIntentService.Task2("") {
            @Override
            public final void run() {
                try {
                    Context context = service.getApplicationContext();
                    SqlDatabase db = DatabaseHelper.getInstance(service.getApplicationContext());

                    org.json.JSONObject userData = UserDataApi.getUserData(context);
                    // With no user data, nothing is written and the task simply returns.
                    if (userData == null) return;

                    // User POIs are saved in one transaction and favorites in a second one, which
                    // is opened only when the favorites array has entries.
                    db.beginTransaction();
                    TripDataLoader.saveDescriptions(userData.optJSONArray("user_pois"), 1, 0, null, db);
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    
                    org.json.JSONArray favorites = userData.optJSONArray("favorites");
                    
                    if (favorites != null && favorites.length() > 0) {
                        db.beginTransaction();

                        for (int index = 0; index < favorites.length(); ++index) {
                            org.json.JSONObject favorite = favorites.getJSONObject(index);
                            // optInt yields 0 for a missing key, so an entry without a positive
                            // poi_id is treated as a user POI favorite, looked up by user_poi_id.
                            int poiId = favorite.optInt("poi_id");
                            if (poiId > 0) {
                                PoiDao.addFavoritePoi(db, poiId);
                            } else {
                                PoiDao.addFavoriteUserPoi(db, favorite.optInt("user_poi_id"));
                            }
                        }

                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                    
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                }
            }
        });
        
        int serviceId = service.drainQueue(syncIntent, true);
        if (!service.isActive()) return;
        
        if (serviceId == -1) {
            service.broadcastIntent(syncIntent, 122, 14);
        } else if (serviceId != 0) {
            service.broadcastIntent(syncIntent, 121, 14);
        } else {
            service.broadcastIntent(syncIntent, 125, 14);
        }
    }
  
    
    public static void syncTrips(AppSyncIntentService service) {
        // The helper is given the database and service before the task that calls its sync is
        // queued.
        TripSyncHelper.init(DatabaseHelper.getInstance(service.getApplicationContext()), service);

        service.enqueueTask(new AppSyncIntentService.Task2("") {
            @Override
            public final void run() {
                SqlDatabase db = DatabaseHelper.getInstance(service.getApplicationContext());
                // The task counts as successful only when sync returns exactly 1.
                succeeded = TripSyncHelper.sync(db, service.getApplicationContext()) == 1;
            }
        });
        
        int serviceId = service.drainQueue(syncIntent, true);
        if (!service.isActive()) return;
        
        if (serviceId == -1) {
            service.broadcastIntent(syncIntent, 122, 12);
        } else if (serviceId != 0) {
            service.broadcastIntent(syncIntent, 121, 12);
        } else {
            service.broadcastIntent(syncIntent, 125, 12);
        }
    }
}
