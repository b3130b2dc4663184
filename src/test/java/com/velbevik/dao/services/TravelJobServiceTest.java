package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;

import android.app.job.JobParameters;
import android.os.AsyncTask;

import com.velbevik.BackendRule;
import com.velbevik.tools.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** J14: the periodic voyage sync job against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TravelJobServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final SyncFixture f = new SyncFixture();

    /** Runs the job as the scheduler does and waits for its background run to end. */
    private void runJob() throws Exception {
        TravelJobService service = Robolectric.buildService(TravelJobService.class).create().get();
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", 1268935);
        service.onStartJob(params);
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(service, "syncTask")).get(10, TimeUnit.SECONDS);
        f.idle();
    }

    /**
     * The job stores the changed voyage and asks the screens to refresh; a run within 3 minutes of
     * the last one is skipped and leaves that run's time in place.
     */
    @Test
    public void periodicSyncStoresTheChangedVoyage() throws Throwable {
        f.claire();
        f.db.execSQL("UPDATE ZVOYAGE SET ZTIMESTAMP=1700000000, ZNAME='old name'");

        runJob();
        assertEquals("Lisbon and Porto", f.text("SELECT ZNAME FROM ZVOYAGE WHERE ZIDMTRIP=5001"));
        assertEquals(Arrays.asList(122), f.modes("ba7"));

        f.db.execSQL("UPDATE ZVOYAGE SET ZTIMESTAMP=1700000000, ZNAME='old name'");
        long lastRun = AppSettings.getInstance(f.app).getLong("LAST_TIME_EXECUTED", -1);
        runJob();
        assertEquals("old name", f.text("SELECT ZNAME FROM ZVOYAGE WHERE ZIDMTRIP=5001"));
        assertEquals(lastRun, AppSettings.getInstance(f.app).getLong("LAST_TIME_EXECUTED", -1));
    }
}
