package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velbevik.BackendRule;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.PictureQueries;
import com.velbevik.offline.FileStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

/** Guide downloads (J15) against the backend stand-in's guide packages and graphics. */
@RunWith(RobolectricTestRunner.class)
public class DownloadIntentServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final SyncFixture f = new SyncFixture();

    /** Starts the service as startTask does and waits until its handler thread is done with the intent (it stops itself). */
    private void start(Intent intent) throws InterruptedException {
        f.sent.clear();
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class, intent.putExtra("TASK_EXECUTE_ID", 1))
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 300 && intent.getIntExtra("action", 0) != 3 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        f.idle();
    }

    private Intent download(String sku, int destination) {
        return new Intent(f.app, DownloadIntentService.class).putExtra("action", 2).putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", sku)
                .putExtra("BCD_DL_NCP", false).putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", destination);
    }

    /** Action 2 (a destination card's download): the app package, then the Lisbon guide and its graphic; destination 6001 ends done (10). */
    @Test
    public void downloadsOneGuide() throws Throwable {
        f.claire();

        PrintStream out = System.out;
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        System.setOut(new PrintStream(requests, true));
        // as the Lisbon card's Guide on Wi-Fi: with the import
        try {
            start(download("com.globaltravel.lisbon", 6001).putExtra("action_import", true));
        } finally {
            System.setOut(out);
        }

        // one import a download: the backend served the package once
        assertEquals(2, requests.toString().split("com.globaltravel.lisbon/data.json").length);
        assertEquals("10", f.text("SELECT ZDOWNLOADSTATUS FROM ZDESTINATIONS WHERE ZIDMTRIP=6001"));
        assertEquals("Lisbon", f.text("SELECT ZNAME FROM ZGUIDE WHERE ZSKU='com.globaltravel.lisbon'"));
        assertEquals("Global Travel", f.text("SELECT ZNAME FROM ZGUIDE WHERE ZSKU='global_travel_app'"));
        FileStorage files = FileStorage.getInstance(f.app);
        assertTrue(new File(files.getGraphicsDirectory(), "com.globaltravel.lisbon.jpg").isFile());
        // started (126126126), progress (124), guide data ready (128), then the voyage screens refresh
        assertEquals(126126126, (int) f.modes("ba1").get(0));
        assertTrue(f.modes("ba1").contains(124) && f.modes("ba1").contains(128));
        assertEquals(Arrays.asList(122), f.modes("ba7"));
        assertFalse(DownloadIntentService.isDownloading(f.app));
        // the whole guide: its city's routes, its weather and its POI picture (fetched in the background);
        // complete and up to date, a second tap downloads nothing
        for (int i = 0; i < 100 && !PictureQueries.arePicturesDownloaded(DatabaseHelper.getInstance(f.app), "com.globaltravel.lisbon"); i++) {
            Thread.sleep(20);
        }
        assertTrue(new File(files.getPicturesDirectory(), "tram28_coupon.jpg").isFile());
        assertTrue(new File(files.getGuideDir("lisbon"), "station_lines_dat.PNG").isFile());
        assertTrue(new File(files.getFilePath("com.globaltravel.lisbon_weather_en")).isFile());
        start(download("com.globaltravel.lisbon", 6001));
        assertEquals(Arrays.asList(126), f.modes("ba1"));

        // a failed download (a guide the backend doesn't know) marks its destination failed and leaves Lisbon's status
        start(download("com.globaltravel.unknown", 6002));
        assertTrue(f.modes("ba1").contains(121));
        assertEquals("1", f.text("SELECT ZDOWNLOADSTATUS FROM ZDESTINATIONS WHERE ZIDMTRIP=6002"));
        assertEquals("10", f.text("SELECT ZDOWNLOADSTATUS FROM ZDESTINATIONS WHERE ZIDMTRIP=6001"));
    }

    /** Action 232 downloads the main voyage's queued guides; action 3 cancels: the queued destinations back to not downloaded. */
    @Test
    public void allGuidesOfTheMainVoyageThenCancel() throws Throwable {
        f.claire();
        start(download("com.globaltravel.lisbon", 6001));

        start(new Intent(f.app, DownloadIntentService.class).putExtra("action", 232));
        assertEquals("10", f.text("SELECT ZDOWNLOADSTATUS FROM ZDESTINATIONS WHERE ZIDMTRIP=6001"));
        // Porto had no guide on the device: queued (2), then downloaded
        assertEquals("10", f.text("SELECT ZDOWNLOADSTATUS FROM ZDESTINATIONS WHERE ZIDMTRIP=6002"));
        assertEquals("Porto", f.text("SELECT ZNAME FROM ZGUIDE WHERE ZSKU='com.globaltravel.porto'"));

        // Porto queued again: the cancel puts it back to not downloaded
        f.db.execSQL("UPDATE ZDESTINATIONS SET ZDOWNLOADSTATUS=2 WHERE ZIDMTRIP=6002");
        start(new Intent(f.app, DownloadIntentService.class).putExtra("action", 3));
        assertEquals("0", f.text("SELECT ZDOWNLOADSTATUS FROM ZDESTINATIONS WHERE ZIDMTRIP=6002"));
        assertEquals("10", f.text("SELECT ZDOWNLOADSTATUS FROM ZDESTINATIONS WHERE ZIDMTRIP=6001"));
        assertTrue(f.modes("ba1").contains(125));
    }

    /** Sync action 3 imports the guide package again, then hands the download of the rest to DownloadIntentService (action 2). */
    @Test
    public void syncActionThreeImportsThenStartsTheDownload() throws Throwable {
        f.claire();
        start(download("com.globaltravel.lisbon", 6001));
        shadowOf((Application) f.app).clearStartedServices();

        f.sync(new Intent().putExtra("action", 3).putExtra("KITNEWSK2", "com.globaltravel.lisbon").putExtra("KITNEW", false)
                .putExtra("COUNTER", true).putExtra("action_import", true));

        assertEquals(122, f.last("ba10").getIntExtra("fbMode", 0));
        // the package's trip took the place of the one the guide's deletion kept (marked -1)
        assertEquals("0", f.text("SELECT count(*) FROM ZTRIP WHERE ZCREATEDAT=-1"));
        assertEquals(3, f.last("ba10").getIntExtra("rq_code", 0));
        Intent next = shadowOf((Application) f.app).getNextStartedService();
        assertEquals(DownloadIntentService.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("action", 0));
        assertEquals("com.globaltravel.lisbon", next.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"));
    }
}
