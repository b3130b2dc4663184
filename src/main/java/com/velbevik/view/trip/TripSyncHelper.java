package com.velbevik.view.trip;

import android.content.ContentValues;
import android.content.Context;

import com.velbevik.api.TripApi;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.database.VoyageQueries;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONObject;

/**
 * Trip sync of sync actions 11 and 12: the main voyage with its visits is fetched again and stored.
 */
public final class TripSyncHelper {
    private static LocationTask task;

    /** The service whose stop request ends the next sync before anything is stored. */
    public static void init(SqlDatabase db, LocationTask service) {
        task = service;
    }

    /**
     * Returns 1 when the voyage was stored, 0 when the fetch or store failed or the sync was
     * stopped, -1 without a main voyage.
     */
    public static int sync(SqlDatabase db, Context context) {
        try {
            int voyageId = VoyageQueries.getMainVoyageId(db);
            if (voyageId <= 0) {
                return -1;
            }
            ApiResponse<String> response = TripApi.getVoyage(voyageId, -1, context);
            if (response == null || !response.isSuccessful() || (task != null && !task.isActive())) {
                return 0;
            }
            JSONObject voyage = new JSONObject(response.body).optJSONObject("voyage");
            if (voyage == null) {
                return 0;
            }
            VoyageQueries.fillVoyageValues(voyageId, voyage, new ContentValues(), db);
            return 1;
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return 0;
        }
    }
}
