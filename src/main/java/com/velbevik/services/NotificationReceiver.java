/*
 * Turns a voyage's scheduled notification rows into stored notification records and alarms, and
 * posts the notifications when those alarms or geofence transitions fire.
 * processVoyageNotifications walks the schedule cursor and fills each message's placeholders from
 * the row, the user and the row's data. Location-triggered rows are saved as "geofence" records
 * with coordinates and a radius. Time-triggered rows are saved as "schedule" records, and each
 * also gets an exact alarm whose intent comes back to onReceive under the SCHEDULER action. After
 * the loop, scheduleNextGeofence reads the next geofence and schedule times and sets a pair of
 * start/stop alarms through scheduleAlarms; onReceive forwards those alarms to LocationService.
 * handleGeofenceEvent notifies for, and deletes, the records behind the fences that fired; the
 * shared action strings and request codes are what let the cancel helpers reach the alarms set
 * here.
 */
package com.velbevik.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.globaltravel.app.R;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.velbevik.api.GeofenceNotifier;
import com.velbevik.config.ApiConfig2;
import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.notification.NotificationRecord;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.dao.services.location.LocationService;
import com.velbevik.dao.services.location.LocationTracker;
import com.velbevik.dao.services.sync.SyncHandler;
import com.velbevik.database.GuideQueryBase;
import com.velbevik.database.NotificationQueries;
import com.velbevik.database.ScheduleQueries;
import com.velbevik.database.UserInfo;
import com.velbevik.database.VoyageQueries;
import com.velbevik.tools.AlarmHelper;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.GrantUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.time.DateUtils;
import com.velbevik.dao.services.location.LocationUtils;
import com.velbevik.view.travel.GuideVoyageActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance fields, so every public entry point is static except onReceive. Work that must
 * persist between broadcasts lives in the database, the alarm manager and the geofencing client.
 */
public class NotificationReceiver extends BroadcastReceiver
{
    /** Request codes of the geofence start and stop alarms, as scheduleAlarms sets and the cancels match them. */
    private static final int GEOFENCE_ON_CODE = 432908, GEOFENCE_OFF_CODE = 432909;

    /**
     * Tears down all location notification machinery: registered fences, tracking, the start/stop
     * geofence alarms and the stored geofence rows. A failure while asking the client to remove
     * fences is only logged, so the remaining steps still run.
     */
    public static void cancelGeofences(Context context)
    {
        // GeofenceStore supplies the request ids of the fences it knows about, and these ids are
        // what the client is asked to remove.
        GeofenceStore store = new GeofenceStore( context );
        try
        {
            // The removal request is asynchronous and its outcome reaches only the listeners, so
            // the steps below run without waiting for it to finish.
            LocationServices.getGeofencingClient( context ).removeGeofences( store.getRequestIds() )
                    .addOnSuccessListener( GeofenceSuccessListener.INSTANCE )
                    .addOnFailureListener( new GeofenceFailureListener( context ) );
        }
        catch ( Exception err )
        {
            ErrorLogger.log( err, false );
        }

        // Tracking is switched off right away instead of waiting for the GEOFENCE.off alarm that
        // is cancelled just below.
        LocationTracker.setEnabled( context, false );

        // Both cancels pass the same request codes that scheduleAlarms uses, so they target the
        // alarm pair that scheduleAlarms registered.
        AlarmHelper.cancel( NotificationReceiver.geofenceIntent( -1, context ), GEOFENCE_ON_CODE, context );
        AlarmHelper.cancel( NotificationReceiver.geofenceOffIntent( context ), GEOFENCE_OFF_CODE, context );
        // The stored geofence rows are cleared as soon as the removal request is issued, even
        // though the client may not have finished removing them.
        NotificationQueries.clearGeofences( DatabaseHelper.getInstance( context ) );
    }


    /**
     * Builds the broadcast that starts geofencing; onReceive maps this action to
     * LocationService.scheduleVoyage and reads the voyage id back from the VOYAGE_ID extra.
     */
    private static Intent geofenceIntent( int voyageId, Context context )
    {
        return ReceiverScheduler.buildIntent( voyageId, context.getPackageName() + ".action.SCHEDUL.GEOFENCE",
                NotificationReceiver.class,
                context );
    }

    /**
     * Builds the broadcast that stops geofencing for all voyages, so it carries -1 instead of a
     * voyage id; onReceive maps it to LocationService.stopAll.
     */
    private static Intent geofenceOffIntent( Context context )
    {
        return ReceiverScheduler.buildIntent( -1, context.getPackageName() + ".action.SCHEDUL.GEOFENCE.off", NotificationReceiver.class,
                context );
    }

    /**
     * Flags the voyage's rows as rescheduled, then drops its fences and alarms. If any step
     * throws, the exception is logged and the later steps are skipped.
     */
    public static void rescheduleVoyage( int voyageId, SqlDatabase db )
    {
        try
        {
            NotificationQueries.markRescheduled( voyageId, db );
            removeVoyageGeofences( voyageId, db.context );
            cancelVoyageAlarms( voyageId, db.context );
        }
        catch ( Exception err )
        {
            ErrorLogger.log( err, false );
        }
    }

    /**
     * Looks up this voyage's geofence records in the database and has GeofenceStore remove them
     * from the client.
     */
    private static void removeVoyageGeofences( int voyageId, Context context )
    {
        GeofenceStore.removeGeofences( NotificationQueries.getVoyageGeofences( voyageId, DatabaseHelper.getInstance( context ) ), context );
    }

    /**
     * Cancels the voyage's scheduler alarm and its geofence start alarm. The geofence stop alarm
     * is left in place because it is not tied to a voyage.
     */
    public static void cancelVoyageAlarms( int voyageId, Context context )
    {
        AlarmHelper.cancel( schedulerIntent( voyageId, context ), context );
        AlarmHelper.cancel( geofenceIntent( voyageId, context ), GEOFENCE_ON_CODE, context );
    }


    /**
     * Package-private so other receivers can build the same SCHEDULER intent.
     * processVoyageNotifications fills its extras, and onReceive turns it into a notification.
     */
    static Intent schedulerIntent( int voyageId, Context context )
    {
        return ReceiverScheduler.buildIntent( voyageId, context.getPackageName() + ".action.SCHEDULER", NotificationReceiver.class,
                context );
    }

    /**
     * Same sequence as rescheduleVoyage, except that the rows are marked refreshed instead of
     * rescheduled.
     */
    public static void refreshVoyage( int voyageId, SqlDatabase db )
    {
        try
        {
            NotificationQueries.markRefreshed( voyageId, db );
            removeVoyageGeofences( voyageId, db.context );
            cancelVoyageAlarms( voyageId, db.context );
        }
        catch ( Exception e )
        {
            ErrorLogger.log( e, false );
        }
    }

    /**
     * Rebuilds all notification records for one voyage from the schedule cursor, one row at a
     * time. Each row is wrapped in its own try, so a row that throws (bad JSON, a short data
     * array, a null smart-time value) is logged and skipped while the other rows are still
     * processed.
     */
    public static void processVoyageNotifications( int voyageId, SqlDatabase db )
    {
        new Profiler( '\0' );
        // try-with-resources closes the cursor on every path. The cursor may be null, which the
        // loop condition checks for.
        try ( Cursor c = ScheduleQueries.getScheduled( voyageId, db ) )
        {
            // The voyage is marked unscheduled before any work and marked scheduled again only
            // after the loop. If the outer block throws, the flag stays false.
            VoyageQueries.setScheduled( false, db, voyageId );

            Context context = db.context;
            // Location tracking is switched off while records are rebuilt. Nothing in this method
            // switches it back on.
            LocationTracker.setEnabled( context, false );
            AppSettings settings = AppSettings.getInstance( context );
            UserInfo userInfo = settings.getUserInfo( context );

            // once resolved from a row, the voyage id is kept for the following rows
            int voyageFirstResult = voyageId;

            int count = c != null ? c.getCount() : -1;
            // One time formatter is shared by every applyTimeOfDay call in the loop.
            SimpleDateFormat timeFormat = DateFormats.timeFormat();
            int index = 0;
            // Set once at least one geofence record is saved. It decides whether
            // scheduleNextGeofence runs after the loop.
            boolean requiresGeofence = false;
            while ( c != null && c.moveToNext() )
            {
                try
                {
                    String scheduleId = SqlDatabase.getString( c, "znotificationid" );
                    String triggerType = GuideQueryBase.getOptionalString( c, "ZSCHEDULENOTIFICATION_ZTRIGGER" );
                    String message = SqlDatabase.getString( c, "ZSCHEDULENOTIFICATION_ZMESSAGE" );
                    String smartTime = GuideQueryBase.getOptionalString( c, "ZSCHEDULENOTIFICATION_ZOBJECT" );
                    String defaultStartPointInDay = SqlDatabase.getString( c, "ZSCHEDULENOTIFICATION_ZOBJECTSTATUS" );
                    SqlDatabase.getString( c, "ZSCHEDULENOTIFICATION_ZNAME" );
                    String action = GuideQueryBase.getOptionalString( c, "ZSCHEDULENOTIFICATION_ZACTION" );
                    String actionDataString = GuideQueryBase.getOptionalString( c, "ZSCHEDULENOTIFICATION_DATA" );
                    int queryType = SqlDatabase.getInt( c, "SCHEDULENOTIFICATION_QUERY_TYPE" );
                    String objectUnit = GuideQueryBase.getOptionalString( c, "ZSCHEDULENOTIFICATION_ZUNIT" );
                    String transportDateFlag = GuideQueryBase.getOptionalString( c, "ZSCHEDULENOTIFICATION_ZSENDAT" );
                    int objectRadius = GuideQueryBase.getInt( c, "ZSCHEDULENOTIFICATION_ZOFFSET" );
                    // When -1 was passed in, the voyage id is taken from the first row that
                    // provides one and kept for all later rows.
                    if ( voyageFirstResult == -1 )
                    {
                        voyageFirstResult = SqlDatabase.getInt( c, "ZVOYAGE_ZIDMTRIP" );
                    }

                    // Rows that still have no voyage id cannot be attached to a voyage, so they
                    // are skipped.
                    if ( voyageFirstResult == -1 )
                    {
                        continue;
                    }

                    // The schedule id becomes the record's sku, the notification id and the alarm
                    // request code, so a blank one makes the row unusable.
                    if ( StringUtils2.isBlank( scheduleId ) )
                    {
                        continue;
                    }

                    long voyageStartDate = GuideQueryBase.getLong( c, "ZVOYAGE_ZSTARTDATE" );
                    long voyageEndDate = GuideQueryBase.getLong( c, "ZVOYAGE_ZENDDATE" );

                    long notificationStartDate = GuideQueryBase.getLong( c, "ZSCHEDULENOTIFICATION_ZSTART_DATE" );
                    long notificationEndDate = GuideQueryBase.getLong( c, "ZSCHEDULENOTIFICATION_ZENDDATE" );

                    // replacePlaceholder returns null when the text is blank, or when the token is
                    // present but its value is blank. Either way the row is dropped rather than
                    // showing a raw token. Example: "Hi [first_name]" with an empty first name
                    // drops the row, while "Hello" with no token passes through unchanged.
                    String body = replacePlaceholder( message, "[account_name]", SqlDatabase.getString( c, "ZGROUPINFO_ACCOUNT_NAME" ) );
                    if ( body == null )
                    {
                        new StringBuilder( "S-" ).append( queryType ).append( ": skip by [account_name] " );
                        continue;
                    }


                    body = replacePlaceholder( body, "[first_name]", userInfo.getFirstName( context ) );
                    if ( body == null )
                    {
                        new StringBuilder( "S-" ).append( queryType ).append( ": skip by [first_name] " );
                        continue;
                    }


                    body = replacePlaceholder( body, "[last_name]", userInfo.getLastName( context ) );
                    if ( body == null )
                    {
                        new StringBuilder( "S-" ).append( queryType ).append( ": skip by [last_name] " );
                        continue;
                    }


                    body = replacePlaceholder( body, "[trip_name]", SqlDatabase.getString( c, "ZVOYAGE_ZNAME" ) );
                    if ( body == null )
                    {
                        new StringBuilder( "S-" ).append( queryType ).append( ": skip by [trip_name] " );
                        continue;
                    }

                    double latitude = 0;
                    double longitude = 0;
                    // Default radius: type 4 gets 2000, types 5 and 6 get 1000, and all others get
                    // 500. This is the same unit that the km and mi conversions further down
                    // multiply into, 1000 per km.
                    int detectionRadius = queryType == 4 ? 2000
                            : ( queryType == 6 || queryType == 5 ) ? 1000 : 500;
                    double destinationRadius = detectionRadius;
                    // Time-triggered type 2 rows fall back to 09:00 as their start time. Other
                    // trigger types overwrite this with 00:00 inside the type 2 case.
                    String actionZoneStartTime = "09:00";
                    String actionItem = "";
                    int transportId = -1;
                    int accommodationId = -1;
                    boolean hasStartTime = false;
                    boolean useLocalTimeZone = false;

                    // Only query types 1 to 7 are handled. Any other type reaches the default
                    // branch and the row is skipped.
                    switch ( queryType )
                    {
                        case 1:
                            // Type 1 spans 09:00 on the start day to 16:00 on the end day.
                            notificationStartDate = applyTimeOfDay( notificationStartDate, "09:00", timeFormat );
                            notificationEndDate = applyTimeOfDay( notificationEndDate, "16:00", timeFormat );
                            break;
                        case 2:
                        {
                            // Field positions after the split: 0 destination name, 1 latitude, 2
                            // longitude, 4 action item, 5 accommodation id, 7 radius, 8 start
                            // time, 9 end time. The length check only catches an empty array; an
                            // array shorter than ten fields throws when indexed, and the row is
                            // dropped by the per-row catch.
                            String[] contents = actionDataString.split( "---###---" );
                            if ( contents.length <= 0 )
                            {
                                continue;
                            }

                            body = replacePlaceholder( body, "[destination]", contents[0] );
                            if ( body == null )
                            {
                                logMissingField( "[destination]", message, queryType, actionDataString );
                                continue;
                            }

                            // -500.0 is the fallback passed when a coordinate field is blank; the
                            // later LocationUtils.isValid check decides whether the resulting pair
                            // is usable.
                            latitude = StringUtils2.orDefault( contents[1], -500.0 );
                            longitude = StringUtils2.orDefault( contents[2], -500.0 );
                            actionItem = StringUtils2.normalizeTime( contents[4] );
                            accommodationId = StringUtils2.orDefault( contents[5], -1 );
                            StringUtils2.orDefault( contents[6], -1 );
                            destinationRadius = StringUtils2.orDefault( contents[7], destinationRadius );
                            // Whether an explicit start time was given also sets the shape of the
                            // "destination" geofence window further down.
                            hasStartTime = !StringUtils2.isBlank( contents[8] );
                            String startTime = contents[8];
                            // Default window: time triggers use 09:00 to 16:00, and other triggers
                            // use 00:00 to 23:59, so they cover the whole day. Explicit times in
                            // fields 8 and 9 override these defaults.
                            if ( !"time".equalsIgnoreCase( triggerType ) )
                            {
                                actionZoneStartTime = "00:00";
                            }
                            startTime = StringUtils2.orDefault( startTime, actionZoneStartTime );
                            String endTime = StringUtils2.orDefault( contents[9], "time".equalsIgnoreCase( triggerType ) ? "16:00" : "23:59" );
                            notificationStartDate = applyTimeOfDay( notificationStartDate, startTime, timeFormat );
                            notificationEndDate = applyTimeOfDay( notificationEndDate, endTime, timeFormat );
                            break;
                        }
                        case 3:
                        {
                            // Field positions after the split: 0 accommodation id, 1 name, 2
                            // check-in, 3 check-out, 4 latitude, 5 longitude, 8 cancellation
                            // conditions, 9 benefits.
                            String[] contents = actionDataString.split( "---###---" );
                            if ( contents.length <= 0 )
                            {
                                continue;
                            }

                            body = replacePlaceholder( body, "[accommodation_name]", contents[1] );
                            if ( body == null )
                            {
                                logMissingField( "[accommodation_name]", message, queryType, actionDataString );
                                continue;
                            }

                            // Both [accommodation_name] and [hotel_name] are filled from the same
                            // name field, so a message may use either token.
                            body = replacePlaceholder( body, "[hotel_name]", contents[1] );
                            if ( body == null )
                            {
                                logMissingField( "[hotel_name]", message, queryType, actionDataString );
                                continue;
                            }

                            body = replacePlaceholder( body, "[check_in_time]", StringUtils2.normalizeTime( contents[2] ) );
                            if ( body == null )
                            {
                                logMissingField( "[check_in_time]", message, queryType, actionDataString );
                                continue;
                            }

                            body = replacePlaceholder( body, "[check_out_time]", StringUtils2.normalizeTime( contents[3] ) );
                            if ( body == null )
                            {
                                logMissingField( "[check_out_time]", message, queryType, actionDataString );
                                continue;
                            }

                            body = replacePlaceholder( body, "[cancellation_conditions]", contents[8] );
                            if ( body == null )
                            {
                                logMissingField( "[cancellation_conditions] << OK removed from acco ", message, queryType, actionDataString );
                                continue;
                            }

                            body = replacePlaceholder( body, "[benefits]", contents[9] );
                            if ( body == null )
                            {
                                logMissingField( "[benefits] << OK removed from acco ", message, queryType, actionDataString );
                                continue;
                            }

                            accommodationId = StringUtils2.orDefault( contents[0], -1 );
                            // Window: check-in time on the start day to check-out time on the end
                            // day. The defaults are 12:00 and 09:00 when these fields are blank.
                            String checkInTime = StringUtils2.orDefault( contents[2], "12:00" );
                            String checkOutTime = StringUtils2.orDefault( contents[3], "09:00" );
                            notificationStartDate = applyTimeOfDay( notificationStartDate, checkInTime, timeFormat );
                            notificationEndDate = applyTimeOfDay( notificationEndDate, checkOutTime, timeFormat );
                            latitude = StringUtils2.orDefault( contents[4], -500.0 );
                            longitude = StringUtils2.orDefault( contents[5], -500.0 );
                            break;
                        }
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        {
                            JSONObject payload;
                            // A blank data string becomes an empty object, so every opt lookup
                            // below falls back to its default instead of throwing.
                            if ( !StringUtils2.isBlank( actionDataString ) )
                            {
                                payload = new JSONObject( actionDataString );
                            }
                            else
                            {
                                payload = new JSONObject();
                            }

                            // optInt gives 0 when "id" is absent, so transportId is 0 rather than
                            // -1 for a payload without an id.
                            transportId = payload.optInt( "id" );

                            if ( queryType == 4 )
                            {
                                // A flight is skipped only when it is both cancelled and tracked.
                                // A cancelled flight that is not tracked still gets its
                                // notification.
                                boolean cancelled = payload.optBoolean( "cancelled" );
                                boolean tracked = payload.optBoolean( "is_tracked" );
                                if ( cancelled && tracked )
                                {
                                    new StringBuilder( "NOK Flight canceled :S-" ).append( queryType ).append( ":" ).append( scheduleId ).append( ":" )
                                            .append( index++ )
                                            .append( "/" ).append( c.getCount() ).append( ": " ).append( body );
                                    continue;
                                }
                            }

                            // optString returns an empty string for a missing key, which
                            // replacePlaceholder treats as blank. The row is therefore dropped
                            // only when its message actually contains the token.
                            body = replacePlaceholder( body, "[arrival_city]", payload.optString( "arrival_city" ) );
                            if ( body == null )
                            {
                                logMissingField( "[arrival_city]", message, queryType, actionDataString );
                                continue;
                            }

                            body = replacePlaceholder( body, "[departure_city]", payload.optString( "departure_city" ) );
                            if ( body == null )
                            {
                                logMissingField( "[departure_city]", message, queryType, actionDataString );
                                continue;
                            }

                            body = replacePlaceholder( body, "[flight_number]", payload.optString( "flight_number" ) );
                            if ( body == null )
                            {
                                logMissingField( "[flight_number]", message, queryType, actionDataString );
                                continue;
                            }

                            // When user_infos is absent, each of the four values below is null,
                            // and a message that uses any of their tokens drops the row.
                            JSONObject meta = payload.optJSONObject( "user_infos" );
                            String eTicket = meta == null ? null : meta.optString( "e_ticket" );
                            body = replacePlaceholder( body, "[e_ticket]", eTicket );
                            if ( body == null )
                            {
                                logMissingField( "[e_ticket]", message, queryType, actionDataString );
                                continue;
                            }

                            String baggageAllowance = meta == null ? null : meta.optString( "baggage_allowance" );
                            body = replacePlaceholder( body, "[baggage_allowance]", baggageAllowance );
                            if ( body == null )
                            {
                                logMissingField( "[baggage_allowance]", message, queryType, actionDataString );
                                continue;
                            }

                            String cancellationConditions = meta == null ? null : meta.optString( "cancellation_conditions" );
                            body = replacePlaceholder( body, "[cancellation_conditions]", cancellationConditions );
                            if ( body == null )
                            {
                                logMissingField( "[cancellation_conditions]", message, queryType, actionDataString );
                                continue;
                            }

                            String benefits = meta == null ? null : meta.optString( "benefits" );
                            body = replacePlaceholder( body, "[benefits]", benefits );
                            if ( body == null )
                            {
                                logMissingField( "[benefits]", message, queryType, actionDataString );
                                continue;
                            }

                            // Only flights (type 4) whose departure airport names a time-zone
                            // region switch to local-time handling. That handling uses
                            // EventIntentService.secondsUntil and elapsed-realtime alarms instead
                            // of wall-clock comparisons.
                            JSONObject offset = queryType == 4 ? payload.optJSONObject( "transport_departure_airport" ) : null;
                            if ( offset != null && !StringUtils2.isBlank( offset.optString( "time_zone_region_name" ) ) )
                            {
                                useLocalTimeZone = true;
                            }

                            String airport = null;
                            JSONObject airportInfo;
                            // The smart-time value chooses which coordinates the geofence uses. A
                            // null value is mapped to an empty string here so that it falls to the
                            // default branch instead of throwing.
                            switch ( smartTime == null ? "" : smartTime )
                            {
                                case "arrival_airport":
                                    airportInfo = payload.optJSONObject( "transport_arrival_airport" );
                                    if ( airportInfo != null )
                                    {
                                        // The airport name is captured only for the two airport
                                        // cases. Other smart times leave it null, and a message
                                        // that contains [airport_name] then drops the row.
                                        airport = airportInfo.optString( "name" );
                                        latitude = airportInfo.optDouble( "latitude", -500.0 );
                                        longitude = airportInfo.optDouble( "longitude", -500.0 );
                                    }
                                    break;
                                case "departure_airport":
                                    airportInfo = payload.optJSONObject( "transport_departure_airport" );
                                    if ( airportInfo != null )
                                    {
                                        airport = airportInfo.optString( "name" );
                                        latitude = airportInfo.optDouble( "latitude", -500.0 );
                                        longitude = airportInfo.optDouble( "longitude", -500.0 );
                                    }
                                    break;
                                case "departure_train_station":
                                    // Train stations read the airport object first and fall back
                                    // to the flat departure coordinates when that object is
                                    // absent.
                                    airportInfo = payload.optJSONObject( "transport_departure_airport" );
                                    if ( airportInfo != null )
                                    {
                                        latitude = airportInfo.optDouble( "latitude", -500.0 );
                                        longitude = airportInfo.optDouble( "longitude", -500.0 );
                                    }
                                    else
                                    {
                                        latitude = payload.optDouble( "departure_lat", -500.0 );
                                        longitude = payload.optDouble( "departure_lng", -500.0 );
                                    }
                                    break;
                                case "arrival_train_station":
                                    airportInfo = payload.optJSONObject( "transport_arrival_airport" );
                                    if ( airportInfo != null )
                                    {
                                        latitude = airportInfo.optDouble( "latitude", -500.0 );
                                        longitude = airportInfo.optDouble( "longitude", -500.0 );
                                    }
                                    else
                                    {
                                        latitude = payload.optDouble( "arrival_lat", -500.0 );
                                        longitude = payload.optDouble( "arrival_lng", -500.0 );
                                    }
                                    break;
                                // Car rental pick-up and drop-off use only the flat departure and
                                // arrival coordinates.
                                case "car_rental_pick-up":
                                    latitude = payload.optDouble( "departure_lat", -500.0 );
                                    longitude = payload.optDouble( "departure_lng", -500.0 );
                                    break;
                                case "car_rental_drop-off":
                                    latitude = payload.optDouble( "arrival_lat", -500.0 );
                                    longitude = payload.optDouble( "arrival_lng", -500.0 );
                                    break;
                                default:
                                    break;
                            }

                            body = replacePlaceholder( body, "[airport_name]", airport );
                            if ( body == null )
                            {
                                logMissingField( "[airport_name]", message, queryType, actionDataString );
                                continue;
                            }

                            if ( queryType == 5 )
                            {
                                // The rental company name is read from the airline_company key of
                                // the payload.
                                body = replacePlaceholder( body, "[car_rental_company]", payload.optString( "airline_company" ) );
                                if ( body == null )
                                {
                                    logMissingField( "[car_rental_company]", message, queryType, actionDataString );
                                    continue;
                                }
                            }

                            if ( queryType == 6 )
                            {
                                body = replacePlaceholder( body, "[train_number]", payload.optString( "transport_number" ) );
                                if ( body == null )
                                {
                                    logMissingField( "[train_number]", message, queryType, actionDataString );
                                    continue;
                                }
                            }

                            if ( queryType == 7 )
                            {
                                JSONObject cruise = payload.optJSONObject( "ship" );
                                String cruiseName = cruise != null ? cruise.optString( "name" ) : null;
                                body = replacePlaceholder( body, "[cruise_name]", cruiseName );
                                if ( body == null )
                                {
                                    logMissingField( "[cruise_name]", message, queryType, actionDataString );
                                    continue;
                                }
                            }
                            break;
                        }
                        default:
                            continue;
                    }

                    // "time" rows become alarms and "location" rows become geofence records. Any
                    // other trigger type, including null, is skipped.
                    boolean waitForTheDay = "time".equalsIgnoreCase( triggerType );
                    if ( !waitForTheDay )
                    {
                        if ( !"location".equalsIgnoreCase( triggerType ) )
                        {
                            continue;
                        }

                        // location triggered notifications are stored as geofences
                        long dateStart;
                        long dateEnd;
                        // Unlike the earlier switch, this one uses the smart-time value directly.
                        // A null value throws here, and the row is dropped by the per-row catch.
                        switch ( smartTime )
                        {
                            case "accommodation_check_in":
                            case "car_rental_pick-up":
                            case "departure_train_station":
                            case "departure_airport":
                            {
                                // Departure-side places anchor on the notification start, falling
                                // back to the voyage start. The window opens 2 h before it for
                                // "leaving" and 5 h before otherwise, then spans 7 h. Example:
                                // anchor 14:00 with "leaving" gives 12:00 to 19:00; otherwise
                                // 09:00 to 16:00.
                                if ( notificationStartDate <= 0L )
                                {
                                    notificationStartDate = voyageStartDate;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis( notificationStartDate );
                                calendar.add( Calendar.HOUR_OF_DAY, "leaving".equalsIgnoreCase( defaultStartPointInDay ) ? -2 : -5 );
                                dateStart = calendar.getTimeInMillis();
                                calendar.add( Calendar.HOUR_OF_DAY, 7 );
                                dateEnd = calendar.getTimeInMillis();
                                break;
                            }
                            case "accommodation_check_out":
                            case "car_rental_drop-off":
                            case "arrival_train_station":
                            case "arrival_airport":
                            {
                                // Arrival-side places use the same 2 h or 5 h lead and 7 h span,
                                // but anchor on the notification end date, falling back to the
                                // voyage end.
                                if ( notificationEndDate <= 0L )
                                {
                                    notificationEndDate = voyageEndDate;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis( notificationEndDate );
                                calendar.add( Calendar.HOUR_OF_DAY, "leaving".equalsIgnoreCase( defaultStartPointInDay ) ? -2 : -5 );
                                dateStart = calendar.getTimeInMillis();
                                calendar.add( Calendar.HOUR_OF_DAY, 7 );
                                dateEnd = calendar.getTimeInMillis();
                                break;
                            }
                            case "destination":
                            {
                                long anchorDate;
                                // "leaving" anchors on the end date and everything else on the
                                // start date. With an explicit start time the window is anchor −5
                                // h to anchor +2 h; without one it runs 24 h from the anchor.
                                // Example: anchor 10:00 with a start time gives 05:00 to 12:00.
                                if ( "leaving".equalsIgnoreCase( defaultStartPointInDay ) )
                                {
                                    anchorDate = notificationEndDate > 0L ? notificationEndDate : voyageEndDate;
                                }
                                else
                                {
                                    anchorDate = notificationStartDate > 0L ? notificationStartDate : voyageStartDate;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis( anchorDate );
                                calendar.add( Calendar.HOUR_OF_DAY, hasStartTime ? -5 : 0 );
                                dateStart = calendar.getTimeInMillis();
                                calendar.add( Calendar.HOUR_OF_DAY, hasStartTime ? 7 : 24 );
                                dateEnd = calendar.getTimeInMillis();
                                break;
                            }
                            default:
                                String.format( " Location %s not specified ! ", smartTime );
                                // Unrecognised smart times use the raw notification dates, falling
                                // back to the voyage dates for any that are unset.
                                dateStart = notificationStartDate > 0L ? notificationStartDate : voyageStartDate;
                                dateEnd = notificationEndDate > 0L ? notificationEndDate : voyageEndDate;
                                break;
                        }

                        // Start values below -1 are rejected. A start of 0 or -1 passes this
                        // check.
                        if ( dateStart < -1L )
                        {
                            continue;
                        }

                        // A window counts as expired only when both of its ends are in the past,
                        // so a window that is still open is kept.
                        boolean expired;
                        if ( useLocalTimeZone )
                        {
                            expired = EventIntentService.secondsUntil( dateStart ) < 0L && EventIntentService.secondsUntil( dateEnd ) < 0L;
                        }
                        else
                        {
                            expired = dateStart < System.currentTimeMillis() && dateEnd < System.currentTimeMillis();
                        }
                        if ( expired )
                        {
                            continue;
                        }

                        // The payload is built before the coordinates are final, and latitude,
                        // longitude, message and radius are added to it afterwards.
                        JSONObject content = buildPayload( c, action, voyageFirstResult, queryType, actionItem, transportId, accommodationId );
                        // The row's ZLOCATIONDATA is consulted only for "specific_location" smart
                        // times. A parse failure is logged and treated as if no data were present.
                        if ( !LocationUtils.isValid( latitude, longitude ) )
                        {
                            JSONObject locationData = null;
                            String locationDataString = SqlDatabase.getString( c, "ZSCHEDULENOTIFICATION_ZLOCATIONDATA" );
                            try
                            {
                                if ( !StringUtils2.isBlank( locationDataString ) )
                                {
                                    locationData = new JSONObject( locationDataString );
                                }
                            }
                            catch ( Exception err )
                            {
                                ErrorLogger.log( err, false );
                            }

                            if ( "specific_location".equalsIgnoreCase( smartTime ) && locationData != null )
                            {
                                latitude = locationData.optDouble( "latitude" );
                                longitude = locationData.optDouble( "longitude" );
                            }

                            // A row that still has no valid coordinates cannot be stored as a
                            // geofence, so it is skipped.
                            if ( !LocationUtils.isValid( latitude, longitude ) )
                            {
                                continue;
                            }
                        }

                        content.put( "latitude", latitude );
                        content.put( "longitude", longitude );
                        content.put( "message", body );
                        // The values 2 for "leaving" and 1 for "arriving" equal the platform's
                        // Geofence.GEOFENCE_TRANSITION_EXIT and GEOFENCE_TRANSITION_ENTER
                        // constants. Any other start point adds no transition_type at all.
                        if ( "leaving".equalsIgnoreCase( defaultStartPointInDay ) )
                        {
                            content.put( "transition_type", 2 );
                        }
                        else if ( "arriving".equalsIgnoreCase( defaultStartPointInDay ) )
                        {
                            content.put( "transition_type", 1 );
                        }

                        // Type 2 always uses the radius read from its data. Other types keep the
                        // default unless a positive offset has a km or mi unit. Example: 3 mi → 3
                        // × 1.609344 × 1000 = 4828.032. A positive offset with any other unit
                        // leaves the default radius.
                        float radius = detectionRadius;
                        if ( queryType == 2 )
                        {
                            radius = (float) destinationRadius;
                        }
                        else if ( objectRadius > 0 )
                        {
                            if ( "km".equalsIgnoreCase( objectUnit ) )
                            {
                                radius = objectRadius * 1000;
                            }
                            else if ( "mi".equalsIgnoreCase( objectUnit ) )
                            {
                                radius = (float) ( objectRadius * 1.609344 * 1000.0 );
                            }
                        }
                        content.put( "radius", (double) radius );

                        // For local-time rows, both ends of the window are passed through
                        // DateUtils.dayBoundary with false, the same call applyTimeOfDay finishes
                        // with.
                        if ( useLocalTimeZone )
                        {
                            dateStart = DateUtils.dayBoundary( dateStart, false );
                        }

                        if ( useLocalTimeZone )
                        {
                            dateEnd = DateUtils.dayBoundary( dateEnd, false );
                        }

                        // Geofence rows are only stored here; no alarm is set for them. Their
                        // activation is left to scheduleNextGeofence after the loop.
                        createNotificationRecord( context, settings, userInfo, voyageFirstResult, scheduleId, body, dateStart, dateEnd, content, "geofence" );
                        requiresGeofence = true;
                        continue;
                    }

                    // time triggered notifications are scheduled as alarms
                    long referenceDate;
                    long delay;
                    // Types other than accommodation anchor on the start date for "starts" or
                    // "departure" and on the end date otherwise. For local-time rows the value is
                    // a delay in ms from now and referenceDate is unused. For other rows it is a
                    // day-aligned wall-clock time, and delay stays -1.
                    if ( queryType != 3 )
                    {
                        if ( "starts".equalsIgnoreCase( defaultStartPointInDay ) || "departure".equalsIgnoreCase( defaultStartPointInDay ) )
                        {
                            if ( useLocalTimeZone )
                            {
                                delay = EventIntentService.secondsUntil( notificationStartDate ) * 1000L;
                                referenceDate = 0L;
                            }
                            else
                            {
                                referenceDate = DateUtils.dayBoundary( notificationStartDate, true );
                                delay = -1L;
                            }
                        }
                        else
                        {
                            if ( useLocalTimeZone )
                            {
                                delay = EventIntentService.secondsUntil( notificationEndDate ) * 1000L;
                                referenceDate = 0L;
                            }
                            else
                            {
                                referenceDate = DateUtils.dayBoundary( notificationEndDate, true );
                                delay = -1L;
                            }
                        }
                    }
                    else
                    {
                        // Accommodation rows anchor on check-in for "starts" or "check_in" and on
                        // check-out otherwise. Local time never applies to type 3, since only type
                        // 4 sets it.
                        if ( "starts".equalsIgnoreCase( defaultStartPointInDay ) || "check_in".equalsIgnoreCase( defaultStartPointInDay ) )
                        {
                            referenceDate = DateUtils.dayBoundary( notificationStartDate, true );
                        }
                        else
                        {
                            referenceDate = DateUtils.dayBoundary( notificationEndDate, true );
                        }
                        delay = -1L;
                    }

                    // The offset is counted in minutes unless the unit says days or hours. Here
                    // ZOFFSET is a time offset, whereas the geofence branch reads the same column
                    // as a radius.
                    int unit = 60000;
                    if ( "days".equalsIgnoreCase( objectUnit ) )
                    {
                        unit = 86400000;
                    }
                    else if ( "hours".equalsIgnoreCase( objectUnit ) )
                    {
                        unit = 3600000;
                    }
                    // "prior" turns the offset negative so that the alarm fires before the anchor.
                    // Example: offset 2, unit hours, prior → −2 × 3,600,000 = −7,200,000 ms, two
                    // hours earlier.
                    if ( "prior".equalsIgnoreCase( transportDateFlag ) )
                    {
                        objectRadius = -objectRadius;
                    }

                    long alarmTime = -1L;
                    boolean past;
                    if ( !useLocalTimeZone )
                    {
                        // In wall-clock mode the offset is added to the anchor, and the row is
                        // skipped if the result is already in the past.
                        referenceDate += (long) objectRadius * unit;
                        past = referenceDate < System.currentTimeMillis();
                    }
                    else
                    {
                        // In local-time mode the alarm is measured on the elapsed-realtime clock
                        // to match ELAPSED_REALTIME_WAKEUP. Example: delay 3,600,000 with a −30
                        // min offset gives elapsedRealtime() + 1,800,000. A negative delay means
                        // the anchor has already passed.
                        alarmTime = SystemClock.elapsedRealtime() + delay + (long) objectRadius * unit;
                        past = delay < 0L || alarmTime < 0L;
                    }
                    if ( past )
                    {
                        continue;
                    }

                    JSONObject content = buildPayload( c, action, voyageFirstResult, queryType, actionItem, transportId, accommodationId );
                    // Unset dates fall back to the voyage dates, but only for the stored record's
                    // window. The alarm time was already fixed above.
                    if ( notificationStartDate <= 0L )
                    {
                        notificationStartDate = voyageStartDate;
                    }
                    if ( notificationEndDate <= 0L )
                    {
                        notificationEndDate = voyageEndDate;
                    }
                    // The stored window is padded by 2 h on each side, or by 5 h for types 2 and
                    // 7. Example: a start of 10:00 for type 7 is stored as 05:00.
                    int hoursBefore = queryType != 2 && queryType != 7 ? -2 : -5;
                    int hoursAfter = queryType != 2 && queryType != 7 ? 2 : 5;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis( notificationStartDate );
                    calendar.add( Calendar.HOUR, hoursBefore );
                    long dateStart = calendar.getTimeInMillis();
                    // The end is padded only when it is positive. An unset end, even after the
                    // voyage fallback, stays as it is.
                    if ( notificationEndDate > 0L )
                    {
                        calendar.setTimeInMillis( notificationEndDate );
                        calendar.add( Calendar.HOUR, hoursAfter );
                        notificationEndDate = calendar.getTimeInMillis();
                    }

                    createNotificationRecord( context, settings, userInfo, voyageFirstResult, scheduleId, body, dateStart, notificationEndDate, content, "schedule" );
                    // The same id is both the notification id and the PendingIntent request code.
                    // A schedule id therefore maps to one alarm, and FLAG_UPDATE_CURRENT refreshes
                    // its extras when the row is processed again.
                    int id = StringUtils2.toNotificationId( scheduleId );
                    if ( !useLocalTimeZone )
                    {
                        alarmTime = referenceDate;
                    }
                    Intent intent = schedulerIntent( voyageFirstResult, context );
                    // These extras are exactly the ones the SCHEDULER branch of onReceive reads
                    // back when the alarm fires.
                    intent.putExtra( "TITLE_KEY", context.getString( R.string.app_icone_name ) );
                    intent.putExtra( "body_key", body );
                    intent.putExtra( "NOTIFICATION_ID", id );
                    intent.putExtra( "NOTIFICATION_SKU", scheduleId );
                    intent.putExtra( "BRODCAST_INFO_NOTIFICATION_RD", AppSettings.getInstance( context ).getPlainString( content.toString() ) );
                    // The alarm type must match how alarmTime was computed: elapsed realtime for
                    // local-time rows, and wall-clock milliseconds otherwise.
                    NetworkUtils.setAlarm( (AlarmManager) context.getSystemService( Context.ALARM_SERVICE ),
                            useLocalTimeZone ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.RTC_WAKEUP, alarmTime,
                            PendingIntent.getBroadcast( context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT ) );
                }
                catch ( Exception err )
                {
                    ErrorLogger.log( err, false );
                }
            }

            // Saved records are flushed before the voyage is marked scheduled and before
            // scheduleNextGeofence reads the stored times.
            DaoManager.getInstance( context ).flush();

            // The resolved voyage id is used here, which can differ from the argument when -1 was
            // passed in.
            VoyageQueries.setScheduled( true, db, voyageFirstResult );

            if ( requiresGeofence )
            {
                // Runs only when a geofence record was saved in this pass, and passes true so that
                // a missing location grant triggers a voyage update.
                scheduleNextGeofence( false, voyageFirstResult, context, true );
            }
        }
        catch ( Exception err )
        {
            ErrorLogger.log( err, false );
        }
    }

    /**
     * Sets the next geofence start/stop alarm pair for a voyage. It returns early without either
     * location grant, first sending a voyage update if refreshVoyage is true, and it also returns
     * early when offline. The database reads run on a background thread, and the alarms are set in
     * onPostExecute.
     */
    public static void scheduleNextGeofence( boolean today, int voyageId, Context context, boolean refreshVoyage )
    {
        if ( !GrantUtils.hasForegroundGrant( context ) && !GrantUtils.hasBackgroundLocationPermission( context ) )
        {
            if ( refreshVoyage )
            {
                SyncHandler.sendVoyageUpdate( context, voyageId );
            }
            return;
        }
        if ( !NetworkUtils.isOnline( context ) )
        {
            return;
        }

        new AsyncTask<Void, Void, Long[]>()
        {
            @Override
            protected Long[] doInBackground( Void... params )
            {
                try
                {
                    // Index 0 holds the next geofence time and index 1 the next schedule time;
                    // scheduleAlarms later uses them as the start alarm and the stop alarm.
                    Long nodeType = NotificationQueries.getNextGeofenceTime( today, voyageId, DatabaseHelper.getInstance( context ) );
                    Long triggerTime = NotificationQueries.getNextSchedule( DatabaseHelper.getInstance( context ) );
                    return new Long[]{ nodeType, triggerTime };
                }
                catch ( Exception err )
                {
                    ErrorLogger.log( err, false );
                }
                // On failure null is returned, and onPostExecute then does nothing.
                return null;
            }

            @Override
            protected void onPostExecute( Long[] timeNextSchedule )
            {
                super.onPostExecute( timeNextSchedule );
                if ( timeNextSchedule != null )
                {
                    Long nextGeofenceTime = timeNextSchedule[0];
                    if ( isCancelled() || nextGeofenceTime == null )
                    {
                        String.format( " Can't schedule the next geofence [isCancelled? %s, isNull? %s today? %s  %s  ] ", isCancelled(), nextGeofenceTime == null, !today,
                                ( !today && nextGeofenceTime == null ) ? "...Trying to get the next one " : "" );
                        // When the lookup with today=false finds nothing, the method retries once
                        // with today=true and refreshVoyage=false. The retry cannot recurse again,
                        // because its today flag is true.
                        if ( !today && nextGeofenceTime == null && !isCancelled() )
                        {
                            NotificationReceiver.scheduleNextGeofence( true, voyageId, context, false );
                        }
                        return;
                    }
                    // The second value is unboxed inside scheduleAlarms, so the schedule lookup
                    // must return a non-null time whenever a geofence time was found.
                    NotificationReceiver.scheduleAlarms( context, nextGeofenceTime, timeNextSchedule[1], voyageId );
                }
            }
        }.execute( new Void[]{} );
    }


    /**
     * Handles a geofence event. Only enter and exit transitions are handled; for those it posts
     * one notification per matching stored record, removes the fired fences from the client and
     * deletes the stored rows. The rows are deleted for every triggering id, including ids that
     * had no record.
     */
    public static void handleGeofenceEvent( GeofencingEvent geofencingEvent, Context context )
    {
        int transition = geofencingEvent.getGeofenceTransition();
        if ( transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT )
        {
            return;
        }
        List<Geofence> fences = geofencingEvent.getTriggeringGeofences();
        List<String> dirts = new ArrayList<>();
        // The request ids are turned into a quoted, comma-separated list that is used by both the
        // lookup query and the delete query.
        String ids = joinRequestIds( fences );
        for ( NotificationRecord r : NotificationQueries.findGeofences( ids, DatabaseHelper.getInstance( context ) ) )
        {
            if ( r == null )
            {
                continue;
            }
            // Only the skus of records that were found are collected, so GeofenceStore is asked to
            // remove just those fences.
            dirts.add( r.sku );

            String title = context.getString( R.string.app_icone_name);
            // The message was stored through getPlainString when the record was saved, and
            // getPlainValue is the matching call used here to read it back.
            String messageText = AppSettings.getInstance( context ).getPlainValue( r.message );
            // The same toNotificationId mapping is used for time alarms, so a given schedule id
            // produces the same notification id on either path.
            int id = StringUtils2.toNotificationId( r.sku );
            Intent intent = new Intent( context, GuideVoyageActivity.class );
            intent.putExtra( "fbMode", 11251125 );
            intent.putExtra( "BRODCAST_INFO_NOTIFICATION_ID", id );
            intent.putExtra( "BRODCAST_INFO_NOTIFICATION_ID", id );
            intent.putExtra( "BRODCAST_INFO_BUNDLE_TITLE", title );
            intent.putExtra( "is_load_web_view_key", true );
            intent.putExtra( "BRODCAST_INFO_NOTIFICATION_RD", r.payload );
            intent.putExtra( "body_key", messageText );
            intent.setAction( Intent.ACTION_VIEW );
            intent.addCategory( Intent.CATEGORY_LAUNCHER );
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context
            // such as a receiver.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );

            NotificationHelper.getNotificationManager( context.getString( R.string.Alert ), "ALERT_SCHEDULER_1", true,
                    context )
                    .notify( id,
                            NotificationHelper.buildNotification( title, messageText, "ALERT_SCHEDULER_1",
                                    NotificationHelper.buildPendingIntent( intent, id, context ), context )
                                    .build() );

            // After the system notification is posted, the record itself is also handed to
            // GeofenceNotifier.
            GeofenceNotifier.show( r, context);
        }
        if ( !dirts.isEmpty() )
        {
            GeofenceStore.removeGeofences( dirts, context );
        }
        // Rows are deleted by request id even when no record matched, so fences that fired without
        // a record leave nothing behind.
        NotificationQueries.deleteGeofences( ids, DatabaseHelper.getInstance( context ) );
    }

    /**
     * Example: ids a and b'c give 'a','b''c'. A null list gives an empty string, and a single id
     * gives just its quoted form with no comma.
     */
    private static String joinRequestIds( List<Geofence> fences )
    {
        if ( fences == null )
        {
            return "";
        }
        StringBuilder buff = new StringBuilder();
        for ( int i = 0; i < fences.size(); i++ )
        {
            buff.append( quoteLiteral( fences.get( i ).getRequestId() ) );
            if ( i < fences.size() - 1 )
            {
                buff.append( "," );
            }
        }
        return buff.toString();
    }

    /**
     * Wraps the value in single quotes and doubles any embedded single quote, as SQL literals
     * require. String.valueOf turns a null into the text null before quoting.
     */
    private static String quoteLiteral( String value )
    {
        return "'" + String.valueOf( value ).replace( "'", "''" ) + "'";
    }

    /**
     * Dispatches on the intent action, compared case-insensitively against the package-prefixed
     * actions that the intent builders in this class create, plus the boot action.
     */
    @Override
    public void onReceive( final Context context, Intent intent )
    {
        if ( ( context.getPackageName() + ".action.CANCEL_NOTIFICATION" ).equalsIgnoreCase( intent.getAction() ) )
        {//FOR CANCELING NOTIFICATION ONLY
            // Only removes the posted notification. A missing id falls back to -1.
            NotificationHelper.cancel( context, intent.getIntExtra( "NOTIFICATION_ID", -1 ) );
        }
        else if ( Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase( intent.getAction() ) )
        {
            // After a reboot, work is handed to EventIntentService, which is started with a fixed
            // request value.
            EventIntentService.start( context, 1212 );
        }
        else if ( ( context.getPackageName() + ".action.SCHEDUL.GEOFENCE" ).equalsIgnoreCase( intent.getAction() ) )
        {
            // The geofence start alarm arrives here; a missing VOYAGE_ID extra falls back to -1.
            LocationService.scheduleVoyage( intent.getIntExtra( "VOYAGE_ID", -1 ), context );
        }
        else if ( ( context.getPackageName() + ".action.SCHEDUL.GEOFENCE.off" ).equalsIgnoreCase( intent.getAction() ) )
        {
            LocationService.stopAll( context );
        }
        else if ( ( context.getPackageName() + ".action.SCHEDULER" ).equalsIgnoreCase( intent.getAction() ) )
        {
            // Rebuilds the notification from the extras set in processVoyageNotifications.
            // ONLINE_CHECKING_URL is not among those extras, so getStringExtra returns null for it
            // unless another sender adds it.
            String title = intent.getStringExtra( "TITLE_KEY" );
            String messageText = intent.getStringExtra( "body_key" );
            int id = intent.getIntExtra( "NOTIFICATION_ID", 0 );
            String onlineChecking = intent.getStringExtra( "ONLINE_CHECKING_URL" );

            Intent intent1 = new Intent( context, GuideVoyageActivity.class );
            intent1.putExtra( "fbMode", 11251125 );
            intent1.putExtra( "BRODCAST_INFO_NOTIFICATION_ID", id );
            intent1.putExtra( "url_web_view_key", onlineChecking );
            intent1.putExtra( "BRODCAST_INFO_BUNDLE_TITLE", messageText );
            intent1.putExtra( "is_load_web_view_key", true );
            intent1.putExtra( "BRODCAST_INFO_NOTIFICATION_RD", intent.getStringExtra( "BRODCAST_INFO_NOTIFICATION_RD" ) );
            intent1.setAction( Intent.ACTION_VIEW );
            intent1.addCategory( Intent.CATEGORY_LAUNCHER );
            intent1.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );

            NotificationHelper.getNotificationManager( context.getString( R.string.Alert ), "ALERT_SCHEDULER_1", true,
                    context )
                    .notify( id,
                            NotificationHelper.buildNotification( title, messageText, "ALERT_SCHEDULER_1",
                                    NotificationHelper.buildPendingIntent( intent1, id, context ), context )
                                    .build() );

            // When the alarm carries a sku, its stored record is loaded off the main thread and
            // handed to GeofenceNotifier, the same follow-up the geofence path performs.
            final String sku = intent.getStringExtra( "NOTIFICATION_SKU" );
            if ( !StringUtils2.isBlank( sku ) )
            {
                new AsyncTask<Void, Void, NotificationRecord>()
                {
                    @Override
                    protected NotificationRecord doInBackground( Void... params )
                    {
                        return loadNotification();
                    }

                    @Override
                    protected void onPostExecute( NotificationRecord recoord )
                    {
                        super.onPostExecute( recoord );
                        // The record is shown only when one was found and the task was not
                        // cancelled.
                        if ( recoord != null && !isCancelled() )
                        {
                            GeofenceNotifier.show( recoord, context);
                        }
                    }

                    // Returns the first record stored under the sku and deletes every record with
                    // that sku in the same pass. Any error is logged and null is returned.
                    private NotificationRecord loadNotification()
                    {
                        NotificationRecord notificationRecord = null;
                        try
                        {
                            DatabaseHelper db = DatabaseHelper.getInstance( context );
                            String ids = quoteLiteral( sku );
                            ArrayList<NotificationRecord> notifs = NotificationQueries.findGeofences( ids, db );
                            NotificationQueries.deleteGeofences( ids, db );
                            if ( !notifs.isEmpty() )
                            {
                                notificationRecord = notifs.get( 0 );
                            }
                        }
                        catch ( Exception e )
                        {
                            ErrorLogger.log( e, false );
                        }
                        return notificationRecord;
                    }
                }.execute( new Void[]{} );
            }
        }
    }

    /**
     * Maps the arguments onto a new record and saves it through DaoManager;
     * processVoyageNotifications flushes these saves after its loop. The tripId argument becomes
     * the sku and voyageId becomes notificationId. The message and payload both pass through
     * getPlainString before being stored.
     */
    private static NotificationRecord createNotificationRecord( Context context, AppSettings settings, UserInfo userInfo, int voyageId, String tripId, String message, long trigerTime, long scheduleTime, JSONObject content, String type ) throws Exception
    {
        NotificationRecord record = new NotificationRecord();
        record.sku = tripId;
        record.message = settings.getPlainString( message );
        record.userId = userInfo.id;
        record.notificationId = voyageId;
        record.startMillis = trigerTime;
        record.endMillis = scheduleTime;
        record.payload = settings.getPlainString( content.toString() );
        record.type = type;
        DaoManager.getInstance( context ).save( record, false );
        return record;
    }

    private static void logMissingField( String missingAttribute, String message, int queryType, String data )
    {
        Locale template = ApiConfig2.LOCALE;
        String.format( template, "SQL-%d Missing %s when formating [%s] with data: {%s} ", queryType, missingAttribute, message, data );
    }

    /**
     * Checks the cases in this order: blank text → null; no token → text unchanged; blank
     * replacement → null; otherwise every occurrence is replaced. Example: "Go to [destination]"
     * with "Paris" → "Go to Paris", and with "" → null.
     */
    private static String replacePlaceholder( String text, String placeholder, String replacement )
    {
        String value;
        if ( StringUtils2.isBlank( text ) )
        {
            value = null;
        }
        else if ( !text.contains( placeholder ) )
        {
            value = text;
        }
        else if ( StringUtils2.isBlank( replacement ) )
        {
            value = null;
        }
        else
        {
            value = text.replace( placeholder, replacement );
        }
        return value;
    }

    /**
     * Sets a time of day on a date. The date is normalised through dayBoundary(true), normalize
     * and dayBoundary(false), and then the parsed hour and minute are added to the result. A blank
     * or unparseable time returns the date unchanged, and parse errors are logged. Example:
     * "16:30" adds 16 h and 30 min.
     */
    private static long applyTimeOfDay(long date, String timeOfDay, SimpleDateFormat sdf ) {
        if ( !StringUtils2.isBlank( timeOfDay ) ) {
            try
            {
                Calendar parsedTime = Calendar.getInstance();
                Date time = sdf.parse( timeOfDay );
                if ( time == null ) {
                    return date;
                }
                parsedTime.setTime( time );
                int hourOfDay = parsedTime.get( Calendar.HOUR_OF_DAY );
                int minute = parsedTime.get( Calendar.MINUTE );
                long d = DateUtils.dayBoundary( date, true );
                d = DateUtils.normalize( d );
                d = DateUtils.dayBoundary( d, false );
                parsedTime.setTimeInMillis( d );
                parsedTime.add( Calendar.HOUR_OF_DAY, hourOfDay );
                parsedTime.add( Calendar.MINUTE, minute );
                return parsedTime.getTimeInMillis();
            }
            catch ( Exception e ) {
                ErrorLogger.log( e, false );
            }
        }
        return date;
    }

    /**
     * Builds the JSON handed to the app when the notification is opened. voyage_id is always set,
     * action when the row has one; action_item depends on the action, and an unknown or missing
     * action adds nothing more. For open_segment, type 2 adds accommodation_id, types 4–7 add
     * transport_id, and other types add neither.
     */
    private static JSONObject buildPayload( Cursor cursor, String action, int voyageId, int queryType, String actionItem, int transportId, int accommodationId ) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put( "voyage_id", voyageId );
        payload.put( "action", action );
        // A null action is turned into an empty string, so it reaches the default branch instead
        // of throwing in the string switch.
        switch ( StringUtils2.nullToEmpty( action ) ) {
            case "open_web_link": {
                payload.put( "action_item", SqlDatabase.getString( cursor, "ZSCHEDULENOTIFICATION_ZWEBLINK" ) );
                break;
            }
            case "open_destination": {
                // actionItem is set only for type 2 rows, from data field 4. Every other type
                // formats an empty string here.
                payload.put( "action_item", String.format( "tripapp://guide/%s", actionItem ) );
                break;
            }
            case "open_subject": {
                payload.put( "action_item", String.format( "tripapp://subject/%s",
                        SqlDatabase.getString( cursor, "ZSCHEDULENOTIFICATION_ZACTIONITEM" ) ) );
                // The same actionItem value is also stored as guide_sku, next to the subject link
                // that is built from the row.
                payload.put( "guide_sku", actionItem );
                break;
            }
            case "open_contact": {
                payload.put( "action_item", "tripapp://contact" );
                break;
            }
            case "open_segment": {
                if ( queryType == 2 ) {
                    payload.put( "accommodation_id", accommodationId );
                }
                else if ( queryType == 4 || queryType == 5 || queryType == 6 || queryType == 7 ) {
                    payload.put( "transport_id", transportId );
                }
                break;
            }
            case "open_tours_activities": {
                payload.put( "action_item", actionItem );
                break;
            }
            case "open_ancillary": {
                payload.put( "action_item", String.format( "tripapp://ancillary/%s",
                        SqlDatabase.getString( cursor, "ZSCHEDULENOTIFICATION_ZACTIONITEM" ) ) );
                break;
            }
            default:
                break;
        }
        return payload;
    }

    /**
     * Sets the geofence start alarm at scheduledTime and the stop alarm at offTimeMillis. Both use
     * type 0, which is AlarmManager.RTC_WAKEUP, so both values are wall-clock milliseconds. The
     * fixed request codes are what the cancel helpers in this class pass in to reach these alarms.
     */
    static void scheduleAlarms( Context context, long scheduledTime, Long offTimeMillis, int voyageId ) {
        Intent intent = geofenceIntent( voyageId, context );
        NetworkUtils.setAlarm( (AlarmManager)context.getSystemService( Context.ALARM_SERVICE ), 0, scheduledTime,
                PendingIntent.getBroadcast( context, GEOFENCE_ON_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT ) );
        Intent alarmOffIntent = geofenceOffIntent( context );
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
        PendingIntent offTime = PendingIntent.getBroadcast( context, GEOFENCE_OFF_CODE, alarmOffIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        // offTimeMillis is unboxed here and must not be null.
        NetworkUtils.setAlarm( alarmMgr, 0, offTimeMillis.longValue(), offTime );
    }
}
