package com.velbevik.offline;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.dao.services.location.LocationWorker;
import com.velbevik.database.ScheduleQueries;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.AccountInfo;
import com.velbevik.database.model.TripInfo;
import com.velbevik.generated.SmoochSession;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;

/**
 * Stores the server's voyages (rows of ZVOYAGE, their destinations and transports in
 * ZDESTINATIONS, their contextual notifications in ZSCHEDULENOTIFICATION) and switches the background location tracking on and off.
 */
public final class TrackingLauncher {

    /** Result of a voyage stored completely. */
    public static final int STORED = -10;

    private TrackingLauncher() {
    }

    /**
     * Stores the user's voyage list ({"voyages":[...]}): new voyages get a row, every voyage its
     * values and destinations.
     */
    public static void importUserVoyages(JSONObject json, LocationTask task, Context context) {
        final JSONArray voyages = json == null ? null : json.optJSONArray("voyages");
        if (voyages == null) {
            return;
        }
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        for (int i = 0; i < voyages.length(); i++) {
            if (task != null && !task.isActive()) {
                return;
            }
            final JSONObject voyage = voyages.optJSONObject(i);
            final int id = voyage == null ? 0 : voyage.optInt("id");
            if (id <= 0) {
                continue;
            }
            try {
                insertVoyageRow(id, db);
                VoyageQueries.fillVoyageValues(id, voyage, new ContentValues(), db);
                saveDestinations(id, voyage, db);
            } catch (Throwable e) {
                ErrorLogger.log(e, false);
            }
        }
    }

    /**
     * Stores a get_voyage answer ({"voyage":{...}}): its row (values filled when new) and its
     * destinations. Returns STORED, -1 without a voyage or on error, 0 when the task stopped.
     */
    public static int importVoyage(int voyageId, boolean force, LocationTask task, JSONObject body, SqlDatabase db) {
        final JSONObject voyage = body == null ? null : body.optJSONObject("voyage");
        if (voyage == null || voyageId <= 0) {
            return -1;
        }
        try {
            if (insertVoyageRow(voyageId, db) || force) {
                VoyageQueries.fillVoyageValues(voyageId, voyage, new ContentValues(), db);
            }
            if (task != null && !task.isActive()) {
                return 0;
            }
            saveDestinations(voyageId, voyage, db);
            ScheduleQueries.save(voyageId, voyage.optJSONArray("contextual_notifications"), db);
            return STORED;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            return -1;
        }
    }

    /** Refreshes the destinations of a stored voyage from its (inner) voyage JSON. */
    public static void applyVoyageUpdate(int voyageId, JSONObject voyage, boolean force, LocationTask task, SqlDatabase db) {
        if (voyage == null || (task != null && !task.isActive())) {
            return;
        }
        try {
            saveDestinations(voyageId, voyage, db);
            ScheduleQueries.save(voyageId, voyage.optJSONArray("contextual_notifications"), db);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /** Inserts the voyage row when missing; true when it was inserted. */
    private static boolean insertVoyageRow(int voyageId, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM ZVOYAGE WHERE ZIDMTRIP=?", new String[]{String.valueOf(voyageId)})) {
            if (c != null && c.moveToFirst()) {
                return false;
            }
        }
        final ContentValues values = new ContentValues();
        values.put("ZIDMTRIP", voyageId);
        db.insert("ZVOYAGE", values);
        return true;
    }

    /** Replaces the voyage's ZDESTINATIONS rows: one per destination, one per transport. */
    private static void saveDestinations(int voyageId, JSONObject voyage, SqlDatabase db) throws Exception {
        final JSONArray destinations = voyage.optJSONArray("destinations");
        final JSONArray transports = voyage.optJSONArray("transports");
        if (destinations == null && transports == null) {
            return;
        }
        final SimpleDateFormat day = DateFormats.dateFormat();
        final SimpleDateFormat time = DateFormats.dateTimeFormat();
        time.setTimeZone(day.getTimeZone());
        // Guides already downloaded for a destination stay so (ZDOWNLOADSTATUS) across syncs.
        final java.util.HashMap<Integer, Integer> downloaded = new java.util.HashMap<>();
        try (android.database.Cursor c = db.rawQuery("SELECT ZIDMTRIP, ZDOWNLOADSTATUS FROM ZDESTINATIONS WHERE ZVOYAGEID=?", new String[]{String.valueOf(voyageId)})) {
            while (c.moveToNext()) downloaded.put(c.getInt(0), c.getInt(1));
        }
        final java.util.ArrayList<ContentValues> rows = new java.util.ArrayList<>();
        for (int i = 0; destinations != null && i < destinations.length(); i++) {
            final JSONObject d = destinations.optJSONObject(i);
            if (d == null) continue;
            final ContentValues v = new ContentValues();
            v.put("ZIDMTRIP", d.optInt("id"));
            if (downloaded.containsKey(d.optInt("id"))) v.put("ZDOWNLOADSTATUS", downloaded.get(d.optInt("id")));
            v.put("ZVOYAGEID", voyageId);
            v.put("ZGUIDESKU", d.optString("guide_sku", null));
            v.put("ZDAY", i + 1);
            v.put("ZVISITS", d.toString());
            if (d.has("start_date")) v.put("ZSTARTDATE", day.parse(d.getString("start_date")).getTime());
            if (d.has("end_date")) v.put("ZENDDATE", day.parse(d.getString("end_date")).getTime());
            rows.add(v);
        }
        for (int i = 0; transports != null && i < transports.length(); i++) {
            final JSONObject t = transports.optJSONObject(i);
            if (t == null) continue;
            final ContentValues v = new ContentValues();
            v.put("ZIDMTRIP", t.optInt("id"));
            v.put("ZVOYAGEID", voyageId);
            v.put("ZTRANSPORT_TYPE", t.optString("transport_type", null));
            v.put("ZVISITS", t.toString());
            v.put("ZDEPARTURE_IATA", t.optString("from", null));
            v.put("ZARRIVAL_IATA", t.optString("to", null));
            if (t.has("departure")) v.put("ZSTARTDATE", time.parse(t.getString("departure")).getTime());
            if (t.has("arrival")) v.put("ZENDDATE", time.parse(t.getString("arrival")).getTime());
            rows.add(v);
        }
        db.delete("ZDESTINATIONS", "ZVOYAGEID=?", new String[]{String.valueOf(voyageId)});
        for (ContentValues v : rows) {
            db.insert("ZDESTINATIONS", v);
        }
    }

    /** Switches the periodic location job on or off (flag HAS_TRACKING_ACTIVED). */
    public static void setTracking(Context context, boolean enabled) {
        AppSettings.getInstance(context).putBoolean("HAS_TRACKING_ACTIVED", enabled);
        if (enabled) {
            LocationWorker.schedule(context);
            return;
        }
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                if (LocationWorker.class.getName().equals(job.getService().getClassName())) {
                    scheduler.cancel(job.getId());
                }
            }
        }
    }

    /** Keeps the location job running while the trip's location is not switched off. */
    public static void refreshTracking(Context context, TripInfo trip) {
        setTracking(context, trip != null && !trip.isLocationOff());
    }

    /** A valid session: tracking starts. */
    public static void launch(JSONObject session, Activity activity, Context context) {
        setTracking(context, true);
    }

    /** Logs the user into the live chat with the voyage's metadata. */
    public static void login(Activity activity, int userId, AccountInfo account) {
        final Context context = activity.getApplicationContext();
        SmoochSession.loginAndSetUserData(account.voyageId, account.dates, account.name, AppSettings.getLanguageCode(context),
                String.valueOf(userId), account.identifier, account.smoochToken, context);
    }
}
