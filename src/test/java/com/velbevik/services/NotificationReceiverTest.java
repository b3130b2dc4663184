package com.velbevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import backend.Backend;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.UserInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.FileUtils;
import com.velbevik.view.travel.GuideVoyageActivity;
import com.velbevik.view.travel.GuideYourAgencyActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        db = DatabaseHelper.getInstance(app);
        UserInfo user = new UserInfo();
        user.id = 101;
        user.setFirstName("Claire", app);
        AppSettings.getInstance(app).saveUserInfo(user, app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Stores the seed's voyage 5001 (with its contextual notifications, dated from today) as the app does after get_voyage. */
    private void importSeedVoyage() throws Exception {
        JSONArray voyages = new JSONArray(Backend.datesFromToday(new String(Files.readAllBytes(new File("stubs/backend/data/voyages.json").toPath()), "UTF-8")));
        TrackingLauncher.importVoyage(5001, true, null, new JSONObject().put("voyage", voyages.getJSONObject(0)), db);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms(String action) {
        List<ShadowAlarmManager.ScheduledAlarm> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) out.add(a);
        }
        return out;
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void receive(Intent intent) {
        new NotificationReceiver().onReceive(app, intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voyageScheduleRowsBecomeAlarmsWhoseFiringPostsTheNotification() throws Exception {
        importSeedVoyage();
        // the flight and arrival rows without their optional action are still scheduled
        db.execSQL("UPDATE ZSCHEDULENOTIFICATION SET ZACTION=NULL WHERE ZACTION<>'open_contact'");
        NotificationReceiver.processVoyageNotifications(5001, db);

        // trip start (1 day prior, 09:00) and flight (3 hours prior, at the day's start): alarms; Porto arrival: a geofence row
        List<ShadowAlarmManager.ScheduledAlarm> scheduler = alarms("com.globaltravel.app.action.SCHEDULER");
        assertEquals(2, scheduler.size());
        assertEquals(1, TripTestData.count(db, "SELECT count(*) FROM ZNOTIFICATION WHERE ZTYPE='geofence' AND ZVOYAGEID=5001"));
        Intent tripStart = null;
        for (ShadowAlarmManager.ScheduledAlarm a : scheduler) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getStringExtra("body_key").contains("starts tomorrow")) {
                tripStart = i;
                // the seed's trip starts in 31 days: the day before at 09:00 UTC
                assertEquals(LocalDate.now(ZoneOffset.UTC).plusDays(30).atTime(9, 0).toInstant(ZoneOffset.UTC).toEpochMilli(), a.triggerAtTime);
            }
        }
        assertEquals("Claire, Lisbon and Porto with Atlantic Voyages starts tomorrow", tripStart.getStringExtra("body_key"));

        receive(tripStart);
        Notification n = notifications().get(0);
        assertEquals("Claire, Lisbon and Porto with Atlantic Voyages starts tomorrow", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GuideVoyageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(11251125, tap.getIntExtra("fbMode", 0));
        JSONObject payload = new JSONObject(AppSettings.getInstance(app).getPlainValue(tap.getStringExtra("BRODCAST_INFO_NOTIFICATION_RD")));
        assertEquals("open_contact", payload.getString("action"));
        // the tap opens what the payload carries: the agency screen
        Robolectric.buildActivity(GuideVoyageActivity.class, tap).setup();
        assertEquals(GuideYourAgencyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsWithAnUnfilledPlaceholderOrAPastTimeAreSkipped() throws Exception {
        importSeedVoyage();
        AppSettings.getInstance(app).saveUserInfo(new UserInfo(), app); // no first name: [first_name] can't be filled
        db.execSQL("INSERT INTO ZSCHEDULENOTIFICATION (ZVOYAGEID, ZNAME, ZMESSAGE, ZTRIGGER, ZOBJECT, ZOBJECTSTATUS, ZSTART_DATE, ZENDDATE)"
                + " VALUES (5001, 'old', 'Enjoy [trip_name]', 'time', 'trip', 'starts', 1748736000000, 1748736000000)");
        NotificationReceiver.processVoyageNotifications(5001, db);

        List<ShadowAlarmManager.ScheduledAlarm> scheduler = alarms("com.globaltravel.app.action.SCHEDULER");
        assertEquals(1, scheduler.size());
        assertTrue(shadowOf(scheduler.get(0).operation).getSavedIntent().getStringExtra("body_key").startsWith("Flight TP433 to Lisbon"));
        assertEquals(1, TripTestData.count(db, "SELECT ZISSCHEDULED FROM ZVOYAGE WHERE ZIDMTRIP=5001"));
    }

    @Test
    public void enteringAGeofenceNotifiesOnceAndDropsItsRow() throws Exception {
        importSeedVoyage();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // only the location row (no time notification ahead, as at a boot once those are past), online
        BackendRule.online();
        db.execSQL("DELETE FROM ZSCHEDULENOTIFICATION WHERE ZTRIGGER='time'");
        NotificationReceiver.processVoyageNotifications(5001, db);
        String sku = "5001_3";
        assertEquals(1, TripTestData.count(db, "SELECT count(*) FROM ZNOTIFICATION WHERE ZTYPE='geofence' AND ZSKU='" + sku + "'"));
        // its start and stop alarms (the stop at the end of its window); the start registers the fence
        // with Play services, which answer (here: not available on this host) instead of dying
        TripTestData.await(() -> alarms("com.globaltravel.app.action.SCHEDUL.GEOFENCE.off").size() == 1);
        assertEquals(TripTestData.count(db, "SELECT ZENDDATE / 1000 FROM ZNOTIFICATION WHERE ZSKU='" + sku + "'"),
                alarms("com.globaltravel.app.action.SCHEDUL.GEOFENCE.off").get(0).triggerAtTime / 1000);
        receive(shadowOf(alarms("com.globaltravel.app.action.SCHEDUL.GEOFENCE").get(0).operation).getSavedIntent());
        TripTestData.await(() -> ShadowLog.getLogsForTag("mTrip").stream().anyMatch(l -> l.throwable instanceof ApiException));

        Geofence fence = new Geofence.Builder().setRequestId(sku).setCircularRegion(41.1579, -8.6291, 1500)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(SafeParcelableSerializer.serializeToBytes((com.google.android.gms.common.internal.safeparcel.SafeParcelable) fence));
        Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
        NotificationReceiver.handleGeofenceEvent(GeofencingEvent.fromIntent(event), app);

        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Welcome to Porto!"));
        assertEquals(0, TripTestData.count(db, "SELECT count(*) FROM ZNOTIFICATION WHERE ZTYPE='geofence'"));
    }

    @Test
    public void schedulerAlarmShowsTheStoredGeofenceRecordBeforeDroppingIt() throws Exception {
        importSeedVoyage();
        // the main voyage's rows, asked for with no voyage id
        db.execSQL("UPDATE ZVOYAGE SET ZISMAIN=1 WHERE ZIDMTRIP=5001");
        NotificationReceiver.processVoyageNotifications(-1, db);
        Intent alarm = new Intent("com.globaltravel.app.action.SCHEDULER").putExtra("TITLE_KEY", "Global Travel")
                .putExtra("body_key", "Porto today").putExtra("NOTIFICATION_ID", 9).putExtra("NOTIFICATION_SKU", "5001_3");
        receive(alarm);
        TripTestData.await(() -> notifications().size() == 2);

        assertEquals(0, TripTestData.count(db, "SELECT count(*) FROM ZNOTIFICATION WHERE ZTYPE='geofence'"));
        boolean shown = false;
        for (Notification n : notifications()) {
            shown |= n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Welcome to Porto!");
        }
        assertTrue(shown);
    }

    @Test
    public void visitAndFlightCheckInRemindersComeFromTheStoredVoyage() throws Exception {
        JSONArray voyages = new JSONArray(Backend.datesFromToday(new String(Files.readAllBytes(new File("stubs/backend/data/voyages.json").toPath()), "UTF-8")));
        FileUtils.writeText(FileStorage.getInstance(app).jsonFile, new JSONObject().put("voyage", voyages.getJSONObject(0)).toString());
        EventVisitReceiver.update(5001, app);
        CheckingFlightReceiver.update(5001, app);

        // the first visit (day 1 at 14:00) and TP433's check-in (07:40), on the voyage's first day
        assertEquals(LocalDate.now(ZoneOffset.UTC).plusDays(31).atTime(7, 40).toInstant(ZoneOffset.UTC).toEpochMilli(), alarms("com.globaltravel.app.action.CHECKING_FLIGHT").get(0).triggerAtTime);
        Intent visit = shadowOf(alarms("com.globaltravel.app.action.EVENT_VISIT").get(0).operation).getSavedIntent();
        new EventVisitReceiver().onReceive(app, visit);
        assertEquals("Next visit: Belem Tower", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(11251125, shadowOf(notifications().get(0).contentIntent).getSavedIntent().getIntExtra("fbMode", 0));
        // the next visit takes the voyage's one visit alarm: day 2 at 10:00
        assertEquals(1, alarms("com.globaltravel.app.action.EVENT_VISIT").size());
        assertEquals(LocalDate.now(ZoneOffset.UTC).plusDays(32).atTime(10, 0).toInstant(ZoneOffset.UTC).toEpochMilli(), alarms("com.globaltravel.app.action.EVENT_VISIT").get(0).triggerAtTime);
    }

    @Test
    public void cancelActionRemovesTheNotification() throws Exception {
        importSeedVoyage();
        receive(new Intent("com.globaltravel.app.action.SCHEDULER").putExtra("TITLE_KEY", "Global Travel")
                .putExtra("body_key", "Your transfer").putExtra("NOTIFICATION_ID", 9));
        assertEquals(1, notifications().size());
        receive(new Intent("com.globaltravel.app.action.CANCEL_NOTIFICATION").putExtra("NOTIFICATION_ID", 9));
        assertTrue(notifications().isEmpty());
    }
}
