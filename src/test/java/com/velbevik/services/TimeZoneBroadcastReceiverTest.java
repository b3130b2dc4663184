package com.velbevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.velbevik.StartDriver;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.tools.AppSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartDriver.RecordingJobScheduler.class)
public class TimeZoneBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StartDriver.RecordingJobScheduler.WORK.clear();
        db = DatabaseHelper.getInstance(app);
        // a scheduled voyage with a trip reminder ahead (in 30 days), and a geofence left from the last pass
        long start = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        db.execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZNAME, ZISMAIN, ZISSCHEDULED, ZJSON) VALUES (5001, 'Lisbon and Porto', 1, 1, '{\"role\":\"traveler\"}')");
        db.execSQL("INSERT INTO ZSCHEDULENOTIFICATION (ZVOYAGEID, ZMESSAGE, ZTRIGGER, ZOBJECT, ZOBJECTSTATUS, ZACTION, ZSTART_DATE, ZENDDATE)"
                + " VALUES (5001, 'Enjoy [trip_name]', 'time', 'trip', 'starts', 'open_contact', " + start + ", " + start + ")");
        db.execSQL("INSERT INTO ZNOTIFICATION (ZSKU, ZTYPE, ZVOYAGEID) VALUES ('5001_9', 'geofence', 5001)");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Runs the work the receiver handed to EventIntentService, as the job scheduler would. */
    private void runEnqueuedWork() throws Exception {
        ShadowLooper.idleMainLooper();
        TripTestData.await(() -> !StartDriver.RecordingJobScheduler.WORK.isEmpty());
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        EventIntentService service = Robolectric.buildService(EventIntentService.class).create().get();
        for (Object[] w : new ArrayList<>(StartDriver.RecordingJobScheduler.WORK)) {
            work.invoke(service, (Intent) w[1]);
        }
    }

    private List<ShadowAlarmManager.ScheduledAlarm> schedulerAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if ("com.globaltravel.app.action.SCHEDULER".equals(shadowOf(a.operation).getSavedIntent().getAction())) out.add(a);
        }
        return out;
    }

    @Test
    public void newOffsetReschedulesTheScheduledVoyages() throws Exception {
        AppSettings.getInstance(app).putString("PREF_TIMEZONE", "Asia/Tokyo");
        new TimeZoneBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));

        assertEquals("UTC", AppSettings.getInstance(app).getString("PREF_TIMEZONE", null));
        assertEquals(0, TripTestData.count(db, "SELECT count(*) FROM ZNOTIFICATION WHERE ZTYPE='geofence'"));
        runEnqueuedWork();
        assertEquals(1, schedulerAlarms().size());
        assertEquals("Enjoy Lisbon and Porto", shadowOf(schedulerAlarms().get(0).operation).getSavedIntent().getStringExtra("body_key"));
    }

    @Test
    public void sameOffsetUnderAnotherNameChangesNothing() {
        AppSettings.getInstance(app).putString("PREF_TIMEZONE", "Etc/GMT");
        new TimeZoneBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        ShadowLooper.idleMainLooper();

        assertEquals("Etc/GMT", AppSettings.getInstance(app).getString("PREF_TIMEZONE", null));
        assertEquals(1, TripTestData.count(db, "SELECT count(*) FROM ZNOTIFICATION WHERE ZTYPE='geofence'"));
        assertTrue(StartDriver.RecordingJobScheduler.WORK.isEmpty());
    }
}
